import de.datasqill.dsproxy.DsProxyBatch;
import de.datasqill.dsproxy.DsProxyConnection;
import de.datasqill.dsproxy.DsProxyDatabaseMetaData;
import de.datasqill.dsproxy.DsProxyPreparedStatement;
import de.datasqill.dsproxy.DsProxyResultSet;
import de.datasqill.dsproxy.DsProxyStatement;
import de.softquadrat.datasqill.modulelibrary.DatabaseRuntimeInterface;
import de.softquadrat.datasqill.modules.datasqillDBValidate;
import de.softquadrat.datasqill.modules.datasqillProgram;
import de.softquadrat.datasqill.modules.datasqillProgramStart;
import de.softquadrat.datasqill.modules.datasqillStatistic;
import de.softquadrat.datasqill.modules.datasqillTransformationAnswer;
import de.softquadrat.datasqill.modules.datasqillTransformationRequest;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * The class DsModMetadata is the module to run the DatASQill relalted content based on a SQL metadata transformation request.
 * <BR>
 * 
 */
public class DsModMetadata implements datasqillProgram {

	/**
	 * Module version
	 */
	public final static String MOD_VERSION = "1.3";

	/*
	 * Constants for Result Set Fetch and storage for insert, merge etc.
	 */
	public static final int FETCH_SIZE = 1000;
	/**
	 * Number of rows per batch write, passed to each of the three batches.
	 */
	public static final int WRITE_SIZE = 5000;

	/*
	 * Constants and variables for Logging.
	 */
	private static final Logger LOGGER = Logger.getLogger("de.softquadrat.datasqill.modules");
	/**
	 * The request ID of the incoming request
	 */
	private long requestId = 0;
	/**
	 * (Not used yet) The Java memory consumption will be logged in there
	 */
	private long memoryUsage = 0;
	/**
	 * Timer variable.
	 */
	private long startTime;
	/**
	 * Time for reading
	 */
	private long readTime = 0;
	/**
	 * time for writing
	 */
	private long writeTime = 0;
	/**
	 * time for the conversion of the data
	 */
	private long convertTime = 0;
	/**
	 * time for deleting the old rows
	 */
	private long deleteTime = 0;

	/**
	 * This is list of the type of a table/view to be imported by the module.
	 */
	private static final String[] DB_TABLE_AND_VIEW_TYPE_ARRAY = {
			"TABLE", "VIEW"
	};

	/**
	 * Positions of the primary key columns, keyed by schema%table%column.
	 * Filled while reading the objects and used while reading the columns.
	 */
	private Map<String, Integer> allTablePks;

	/**
	 * This method copies the object dependencies from a JDBC connection (DbCon) into the metadata repository.
	 * @param dbCon The JDBC database connection
	 * @param schemaNames The schema names to be processed.
	 * @param databaseID The database_id (connection_id) to be stored alnog with each result row.
	 * @param batch The batch to be used to write the values
	 * @return The number of rows written.
	 * @throws java.sql.SQLException In case of an error.
	 */
	private int copyJdbcTableDependencies(DsProxyConnection dbCon, String[] schemaNames, Integer databaseID,
			DsProxyBatch batch) throws java.sql.SQLException {
		/*
		 * Call the metadata method to get the dependencies.
		 */
		DsProxyDatabaseMetaData databaseMetaData = dbCon.getMetaData();
		int rowsProcessed = 0;

		// The values are simply copied from the source.
		try (DsProxyResultSet rs = databaseMetaData.getObjectDependency(schemaNames)) {
			// A null result set means no dependencies are available. The method then writes
			// nothing and returns 0.
			if (rs != null) {
				while (rs.next()) {
					// The slot order must match DEPENDENCY_COLUMNS, the column list of the
					// dependency batch.
					Object[] row = new Object[DEPENDENCY_COLUMNS.length];
					row[0] = databaseID;
					row[1] = rs.getString("OBJECT_OWNER");
					row[2] = rs.getString("OBJECT_NAME");
					row[3] = rs.getString("OBJECT_TYPE");
					row[4] = null;	// REFERENCED_CONNECTION stays empty
					row[5] = rs.getString("REFERENCED_OBJECT_OWNER");
					row[6] = rs.getString("REFERENCED_OBJECT_NAME");
					row[7] = rs.getString("REFERENCED_OBJECT_TYPE");
					batch.appendRow(row);
					++rowsProcessed;
				}	// while remaining entries
			}	// if result set is held
		}	// result set block

		return rowsProcessed;

	}	// private copyJdbcTableDependencies

	/**
	 * Copy a JDBC result set for table and views and the primary key into the table(s)
	 * that hold both information separated by either a table or a view object type.
	 * For the name of the primary key, an extra query for the primary key is used.
	 * @param dbCon The JDBC database connection
	 * @param schemaNames the names of the schemas to copy
	 * @param databaseID The database_id (connection_id) to be stored alnog with each result row.
	 * @param batchObject The batch for the table
	 * @param batchObjectColumn The batch for the columns
	 * @return the number of rows written
	 * @throws java.sql.SQLException In case of an error.
	 */
	private int copyJdbcObjects(DsProxyConnection dbCon, String[] schemaNames, Integer databaseID,
			DsProxyBatch batchObject, DsProxyBatch batchObjectColumn) throws java.sql.SQLException {
		DsProxyDatabaseMetaData databaseMetaData = dbCon.getMetaData();
		int rowsProcessed = 0;
		// Without the schema term, the catalog name stands for the schema in every written row and
		// in the primary key map keys.
		boolean useCatalog = !dbCon.getHasSchemaTerm();

		for (String schemaName : schemaNames) {
			// Adjust the schema name to the case the metadata calls expect.
			schemaName = dbCon.identifierToMetadata(schemaName);
			try (ResultSet resultSet = databaseMetaData.getTables(null, schemaName, "%", DB_TABLE_AND_VIEW_TYPE_ARRAY)) {
				while (resultSet.next()) {
					String objectCatalog = resultSet.getString("TABLE_CAT");
					String objectOwner = resultSet.getString("TABLE_SCHEM");
					String objectName = resultSet.getString("TABLE_NAME");
					// The slot order must match OBJECT_COLUMNS, the column list of the object
					// batch.
					Object[] row = new Object[OBJECT_COLUMNS.length];
					row[0] = databaseID;
					// Databases without schemas use the catalog name instead
					row[1] = dbCon.identifierFromMetadata(useCatalog ? objectCatalog : objectOwner);
					row[2] = objectName;
					// Everything that is not a view is stored as a table.
					// At the moment, only the types table and view are supported.
					String objectType = resultSet.getString("TABLE_TYPE");
					// The comparison ignores case, and a null type counts as a table. Only a view
					// type is kept, upper-cased to "VIEW".
					if ((objectType == null) || !"view".equalsIgnoreCase(objectType)) {
						objectType = "TABLE";
					}
					else {
						objectType = objectType.toUpperCase();
					}
					row[3] = objectType;
					// scan for the primary key
					String primaryKeyName = null;

					String objectComment = resultSet.getString("REMARKS");
					// The comment may be null, but an empty string is never needed.
					if ((objectComment != null) && (objectComment.length() == 0)) {
						objectComment = null;
					}
					try (ResultSet resultSetPK = databaseMetaData.getPrimaryKeys(objectCatalog, objectOwner, objectName)) {
						// If there is a pk entry, get the details and place them in the table for later usage in the columns.
						while (resultSetPK.next()) {
							// All rows of one primary key share its name, so keeping the last
							// PK_NAME is enough. It stays null when the table has no primary key.
							primaryKeyName = resultSetPK.getString("PK_NAME");
							String columnName = resultSetPK.getString("COLUMN_NAME");
							int columnPos = resultSetPK.getInt("KEY_SEQ");

							// Example: schema HR, table EMPLOYEES, column ID with KEY_SEQ 1 gives
							// "HR%EMPLOYEES%ID" -> 1. The raw catalog or schema value is used, not
							// identifierFromMetadata. copyJdbcObjectColumns must build the key the
							// same way to find it.
							allTablePks.put((useCatalog ? objectCatalog : objectOwner) + "%" + objectName + "%" + columnName,
									columnPos);

						}
					}
					row[4] = primaryKeyName;
					row[5] = objectComment;
					batchObject.appendRow(row);
					++rowsProcessed;

				}	// while rows from resultset
			}	// result set block
		}

		return rowsProcessed;
	}	// private copyJdbcObjects

	/**
	 * Copy a JDBC result set for a table column into the table.
	 * 
	 * @param dbCon The JDBC database connection
	 * @param schemaNames The names of the schemas to be read
	 * @param databaseID The database_id (connection_id) to be stored alnog with each result row.
	 * @param batchObjectColumn the batch for this method
	 * @param tableName The name of the table
	 * @return The number of rows written.
	 * @throws java.sql.SQLException In case of an error.
	 */
	private int copyJdbcObjectColumns(DsProxyConnection dbCon, String[] schemaNames, Integer databaseID,
			DsProxyBatch batchObjectColumn, String tableName) throws java.sql.SQLException {
		DsProxyDatabaseMetaData databaseMetaData = dbCon.getMetaData();
		int rowsProcessed = 0;
		boolean useCatalog = !dbCon.getHasSchemaTerm();

		for (String schemaName : schemaNames) {
			// Database specific correction of the case of the parameter
			schemaName = dbCon.identifierToMetadata(schemaName);
			// The "%" table pattern passed by copyAllMetadata returns the columns of every table
			// and view in the schema.
			try (ResultSet resultSet = databaseMetaData.getColumns(null, schemaName, tableName, "%")) {
				while (resultSet.next()) {
					String objectCatalog = resultSet.getString("TABLE_CAT");
					String objectOwner = resultSet.getString("TABLE_SCHEM");
					String objectName = resultSet.getString("TABLE_NAME");
					String columnName = resultSet.getString("COLUMN_NAME");
					int columnPosition = resultSet.getInt("ORDINAL_POSITION");
					String columnType = resultSet.getString("TYPE_NAME");
					int columnJavaType = resultSet.getInt("DATA_TYPE");
					// getInt returns 0 for an SQL NULL, so a missing size or scale becomes 0 and
					// adds no suffix below.
					int columnLength = resultSet.getInt("COLUMN_SIZE");
					int columnDecimalLength = resultSet.getInt("DECIMAL_DIGITS");

					/*
					 * Look up the primary key position of the column.
					 */
					Integer columnPkPosition = this.allTablePks.get((useCatalog ? objectCatalog : objectOwner) + "%" + objectName
							+ "%" + columnName);

					/*
					 * The comment may be null, but an empty string is never needed.
					 */
					String columnComment = resultSet.getString("REMARKS");

					if ((columnComment != null) && (columnComment.length() == 0)) {
						columnComment = null;
					}

					char columnIsNullable = 'Y';

					// Only columnNoNulls gives 'N'. columnNullableUnknown is stored as nullable.
					if (resultSet.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls) {
						columnIsNullable = 'N';
					}

					/*
					 * Append the length (and scale) to the type name where the JDBC type has one.
					 */
					if ((columnJavaType == Types.BIT) || (columnJavaType == Types.CHAR)) {
						// A length of 1 is the default and is not added.
						if (columnLength > 1) {
							// Example: CHAR with size 10 becomes "CHAR(10)", while CHAR with size
							// 1 stays "CHAR".
							columnType = columnType + "(" + columnLength + ")";
						}
					}
					else if ((columnJavaType == Types.DECIMAL) || (columnJavaType == Types.NUMERIC)) {
						if (columnLength > 0) {
							// Example: NUMERIC with size 10 and 2 decimal digits becomes
							// "NUMERIC(10,2)". A missing scale shows as 0.
							columnType = columnType + "(" + columnLength + "," + columnDecimalLength + ")";
						}
					}
					else {
						// Character and binary data fields.
						if (Set.of(Types.VARCHAR, Types.LONGVARCHAR, Types.VARBINARY, Types.LONGVARBINARY, Types.BINARY)
								.contains(columnJavaType)) {
							if (columnLength > 0) {
								// Example: VARCHAR with size 50 becomes "VARCHAR(50)". All other
								// JDBC types keep the bare type name.
								columnType = columnType + "(" + columnLength + ")";
							}
						}
					}

					// The slot order must match OBJECT_COLUMN_COLUMNS. COLUMN_TYPE and
					// COLUMN_SOURCE_TYPE both receive the type name with the appended length.
					Object[] row = new Object[OBJECT_COLUMN_COLUMNS.length];
					row[0] = databaseID;
					// Databases without schemas use the catalog name instead
					row[1] = dbCon.identifierFromMetadata(useCatalog ? objectCatalog : objectOwner);
					row[2] = objectName;
					row[3] = columnName;
					row[4] = columnPosition;
					row[5] = columnType;
					row[6] = columnJavaType;
					row[7] = columnLength;
					row[8] = columnDecimalLength;
					// Stays null for columns outside the primary key.
					row[9] = columnPkPosition;
					row[10] = columnComment;
					row[11] = columnIsNullable;
					row[12] = columnType;

					batchObjectColumn.appendRow(row);
					++rowsProcessed;

				}	// scan all columns during result export
			}	// result set is stored in resultSet
		}

		return rowsProcessed;
	}	// private int copyJdbcObjectColumns

	/**
	 * The table/view names
	 */
	private static final String[] OBJECT_COLUMNS = {
			"DATABASE_ID", "SCHEMA_NAME", "OBJECT_NAME", "OBJECT_TYPE", "PK_NAME", "OBJECT_COMMENT"
	};
	/**
	 * The column names
	 */
	private static final String[] OBJECT_COLUMN_COLUMNS = {
			"DATABASE_ID", "SCHEMA_NAME", "OBJECT_NAME", "COLUMN_NAME", "COLUMN_POSITION", "COLUMN_TYPE", "COLUMN_JAVA_TYPE",
			"COLUMN_LENGTH", "COLUMN_DECIMAL_LENGTH", "COLUMN_PK_POSITION", "COLUMN_COMMENT", "COLUMN_IS_NULLABLE",
			"COLUMN_SOURCE_TYPE"
	};
	/**
	 * The dependency names
	 */
	private static final String[] DEPENDENCY_COLUMNS = {
			"DATABASE_ID", "OBJECT_OWNER", "OBJECT_NAME", "OBJECT_TYPE", "REFERENCED_CONNECTION", "REFERENCED_OBJECT_OWNER",
			"REFERENCED_OBJECT_NAME", "REFERENCED_OBJECT_TYPE"
	};

	/**
	 * Method to copy all metadata by schema.
	 * 
	 * @param dbCon to get the metadata from
	 * @param schemaNames Array of schema names to copy.
	 * @param dbRepo The repository to write to
	 * @param databaseID The ID of the database in another repository
	 * @return number of rows written
	 * @throws java.sql.SQLException In case of an error.
	 */
	private int copyAllMetadata(DsProxyConnection dbCon, String[] schemaNames, Integer databaseID, DsProxyConnection dbRepo)
			throws java.sql.SQLException {

		int rowsProcessed = 0;

		try (DsProxyBatch batchObject = dbRepo.createDsProxyBatch(null, "SQTS_DATABASE_OBJECT", OBJECT_COLUMNS, WRITE_SIZE, true);
				DsProxyBatch batchObjectColumn = dbRepo.createDsProxyBatch(null, "SQTS_DATABASE_COLUMN", OBJECT_COLUMN_COLUMNS, WRITE_SIZE,
						true);
				DsProxyBatch batchDependency = dbRepo.createDsProxyBatch(null, "SQTS_DATABASE_DEPENDENCY", DEPENDENCY_COLUMNS, WRITE_SIZE,
						true);) {

			// The three batches write into the staging tables. The try block closes them in
			// reverse order of creation, even when a copy fails.
			batchObject.open();
			batchObjectColumn.open();
			batchDependency.open();

			/*
			 * Tables and views
			 */
			rowsProcessed += copyJdbcObjects(dbCon, schemaNames, databaseID, batchObject, batchObjectColumn);

			/*
			 * Now the columns can be copied. They need the primary key positions collected above.
			 */
			rowsProcessed += copyJdbcObjectColumns(dbCon, schemaNames, databaseID, batchObjectColumn, "%");

			/*
			 * Now copy the dependencies.
			 */
			rowsProcessed += copyJdbcTableDependencies(dbCon, schemaNames, databaseID, batchDependency);
		}

		// The count adds objects, columns and dependencies together.
		return rowsProcessed;

	}	// private copyAllMetadata

	/**
	 * The statements that transfer the written database object metadata.
	 * The transfer is done via a delete and an insert statement for each of the 3 tables.
	 * The placeholders are replaced by the database ID.
	 */
	private static final String SQL_OBJECT_DELETE = """
			\tDELETE FROM vv_sqts_database_object WHERE database_id = ?
			      AND (schema_name, object_name) NOT IN (
			           SELECT schema_name, object_name FROM sqts_database_object WHERE database_id = ?
			          )
			""";
	/**
	 * The MINUS keeps only staging rows that differ in at least one column from every repository
	 * row of the same database. Unchanged rows are therefore not inserted again.
	 */
	private static final String SQL_OBJECT_INSERT = """
			   INSERT INTO vv_sqts_database_object (database_id, schema_name, object_name, object_type, pk_name, object_comment)
			   SELECT database_id, schema_name, object_name, object_type, pk_name, object_comment
			     FROM sqts_database_object
			    WHERE database_id = ?
			   MINUS
			   SELECT database_id, schema_name, object_name, object_type, pk_name, object_comment
			     FROM vv_sqts_database_object
			    WHERE database_id = ?
			""";
	/**
	 * Removes repository columns whose schema, object and column name no longer appear in the
	 * staging table of this database.
	 */
	private static final String SQL_OBJECT_COLUMN_DELETE = """
			\tDELETE FROM vv_sqts_database_column WHERE database_id = ?
			      AND (schema_name, object_name, column_name) NOT IN (
			           SELECT schema_name, object_name, column_name FROM sqts_database_column WHERE database_id = ?
			          )
			""";
	/**
	 * Java type, length and decimal length are staged but not transferred. Only the listed columns
	 * reach the repository table.
	 */
	private static final String SQL_OBJECT_COLUMN_INSERT = """
			   INSERT INTO vv_sqts_database_column (database_id, schema_name, object_name, column_name, column_position, column_type, column_pk_position, column_comment, column_is_nullable, column_source_type)
			   SELECT database_id, schema_name, object_name, column_name, column_position, column_type, column_pk_position, column_comment, column_is_nullable, column_source_type
			     FROM sqts_database_column
			    WHERE database_id = ?
			   MINUS
			   SELECT database_id, schema_name, object_name, column_name, column_position, column_type, column_pk_position, column_comment, column_is_nullable, column_source_type
			     FROM vv_sqts_database_column
			    WHERE database_id = ?
			""";
	/**
	 * Only rows whose referenced_database_id equals their own database_id can be deleted, so rows
	 * pointing into another database are kept. The staging side is limited to rows without a
	 * referenced connection, like the insert below.
	 */
	private static final String SQL_DEPENDENCY_DELETE = """
			\tDELETE FROM vv_sqts_database_dependency WHERE database_id = ? AND referenced_database_id = database_id
			      AND (object_owner, object_name, referenced_object_owner, referenced_object_name) NOT IN (
			           SELECT object_owner, object_name, referenced_object_owner, referenced_object_name
			             FROM sqts_database_dependency
			            WHERE database_id = ?
			              AND sqts_database_dependency.referenced_connection IS NULL
			          )
			""";
	/**
	 * Rows with a referenced connection are never transferred, and neither are rows where an
	 * object references itself (same owner and name). referenced_database_id is set to the row's
	 * own database_id.
	 */
	private static final String SQL_DEPENDENCY_INSERT = """
			   INSERT INTO vv_sqts_database_dependency (database_id, object_owner, object_name, object_type, referenced_database_id, referenced_object_owner, referenced_object_name, referenced_object_type)
			   SELECT database_id, object_owner, object_name, object_type, database_id referenced_database_id, referenced_object_owner, referenced_object_name, referenced_object_type
			     FROM sqts_database_dependency
			    WHERE database_id = ?
			      AND referenced_connection IS NULL
			      AND NOT (object_owner = referenced_object_owner AND object_name = referenced_object_name)
			   MINUS
			   SELECT database_id, object_owner, object_name, object_type, referenced_database_id, referenced_object_owner, referenced_object_name, referenced_object_type
			     FROM vv_sqts_database_dependency
			    WHERE database_id = ?
			""";

	/**
	 * The SQL profile for writing the transfer.
	 */
	private static final String[] TRANSFER_SQL = {
			SQL_OBJECT_DELETE, SQL_OBJECT_INSERT, SQL_OBJECT_COLUMN_DELETE, SQL_OBJECT_COLUMN_INSERT, SQL_DEPENDENCY_DELETE,
			SQL_DEPENDENCY_INSERT
	};

	/**
	 * Method to copy from the intermediary tables into the regular tables.
	 * The method executes template sql queries to handle all the column and detail information.
	 * 
	 * @param dbRepo the repository to write to.
	 * @param databaseID The current database connection ID to copy the data into the repository tables.
	 * @throws SQLException In case of an error
	 * 
	 */
	private void transferTables(DsProxyConnection dbRepo, int databaseID) throws SQLException {

		// The templates run in array order, each with a fresh statement. For each table the delete
		// runs before the insert, so rows whose key left the staging table are gone before new
		// rows are added.
		for (String sql : TRANSFER_SQL) {
			try (DsProxyStatement sqlTransfer = dbRepo.createStatement()) {
				// Every "?" in the template is replaced by the database ID as plain text, so a
				// template may use "?" only as that placeholder. With ID 7, "WHERE database_id =
				// ?" becomes "WHERE database_id = 7".
				sqlTransfer.execute(sql.replace("?", "" + databaseID));
			}
		}
	}	// private void transferTables

	/**
	 * Method to replace schema name values used in the metadata tables with the schema variable '${schemaKey}'.
	 * This step is only executed if at least one schema is configured for the connection.
	 * 
	 * @param dbSource the metadata source
	 * @param dbRepo the repository to write to.
	 * @param databaseID The database id to be handled
	 * @throws Exception in case of an error
	 */

	private void convSchema(DsProxyConnection dbSource, DsProxyConnection dbRepo, int databaseID) throws Exception {
		// Maps each configured schema name to its key. For example, "HR" under key "hrSchema" is
		// rewritten to "${hrSchema}".
		Map<String, String> schemaValues = getSchemaValues(dbSource);
		// Nothing to convert without configured schemas
		if (schemaValues.size() == 0) {
			return;
		}

		String updtObject = """
				UPDATE sqts_database_object SET schema_name = ? WHERE database_id = ? AND schema_name = ?""";
		String updtColumn = """
				UPDATE sqts_database_column SET schema_name = ? WHERE database_id = ? AND schema_name = ?""";
		String updtDependency1 = """
				UPDATE sqts_database_dependency SET object_owner = ? WHERE database_id = ? AND object_owner = ?""";
		String updtDependency2 = """
				UPDATE sqts_database_dependency SET referenced_object_owner = ? WHERE database_id = ? AND referenced_object_owner = ?""";
		try (DsProxyPreparedStatement updtObjectPreparedStatement = dbRepo.prepareStatement(updtObject);
				DsProxyPreparedStatement updtColumnPreparedStatement = dbRepo.prepareStatement(updtColumn);
				DsProxyPreparedStatement updtDependency1PreparedStatement = dbRepo.prepareStatement(updtDependency1);
				DsProxyPreparedStatement updtDependency2PreparedStatement = dbRepo.prepareStatement(updtDependency2);) {

			// All four updates use the same ID and names, so objects, columns and both dependency
			// owners are converted alike.
			for (Map.Entry<String, String> schemaDef : schemaValues.entrySet()) {
				String schemaValue = schemaDef.getKey();
				String schemaVariable = "${" + schemaDef.getValue() + "}";

				LOGGER.log(Level.FINE, "Converting " + schemaValue + " to " + schemaVariable);

				updtObjectPreparedStatement.setString(1, schemaVariable);
				updtObjectPreparedStatement.setInt(2, databaseID);
				updtObjectPreparedStatement.setString(3, schemaValue);
				updtObjectPreparedStatement.execute();

				updtColumnPreparedStatement.setString(1, schemaVariable);
				updtColumnPreparedStatement.setInt(2, databaseID);
				updtColumnPreparedStatement.setString(3, schemaValue);
				updtColumnPreparedStatement.execute();

				updtDependency1PreparedStatement.setString(1, schemaVariable);
				updtDependency1PreparedStatement.setInt(2, databaseID);
				updtDependency1PreparedStatement.setString(3, schemaValue);
				updtDependency1PreparedStatement.execute();

				updtDependency2PreparedStatement.setString(1, schemaVariable);
				updtDependency2PreparedStatement.setInt(2, databaseID);
				updtDependency2PreparedStatement.setString(3, schemaValue);
				updtDependency2PreparedStatement.execute();

			}
		}	// SQL statement in case schema names to be converted are known.
	}	// convSchema

	/**
	 * This is the metadata information writer method. It simply writes the JDBC metadata into the intermediary tables/
	 * 
	 * @param dbSource The database connection to get the JDBC metadata from
	 * @param dbRepo The connection to the repository, into which the data shal be written.
	 * @param databaseID The database id to be handled
	 * @param schemaNames The schemas of the database to get the information for.
	 * @param deleteCondition The condition of data to be deleted
	 * @return The number of rows written.
	 * @throws Exception In case of an error.
	 */
	private int writeFromMetadata(DsProxyConnection dbSource, DsProxyConnection dbRepo, int databaseID,
			Collection<String> schemaNames, String deleteCondition) throws Exception {

		int rowsProcessed = 0;
		// All timings are System.nanoTime differences in nanoseconds. The fields are only ever
		// added to, so repeated calls on one instance accumulate.
		convertTime += System.nanoTime() - startTime;
		startTime = System.nanoTime();

		/*
		 * Remove the previously written metadata of this database.
		 */
		DatabaseRuntimeInterface.dbDelete(dbRepo, deleteCondition, dbRepo.getConnectionSchema(),
				"SQTS_DATABASE_OBJECT", null);

		DatabaseRuntimeInterface.dbDelete(dbRepo, deleteCondition, dbRepo.getConnectionSchema(),
				"SQTS_DATABASE_COLUMN", null);

		DatabaseRuntimeInterface.dbDelete(dbRepo, deleteCondition, dbRepo.getConnectionSchema(),
				"SQTS_DATABASE_DEPENDENCY", null);
		deleteTime += System.nanoTime() - startTime;
		startTime = System.nanoTime();

		/*
		 * Copy the metadata, replace the schema names and transfer it into the repository tables.
		 */
		allTablePks = new HashMap<String, Integer>();
		// The primary key map is rebuilt for each database, so positions from a previous database
		// cannot match columns of this one. copyAllMetadata fills it before it reads the columns.
		rowsProcessed = copyAllMetadata(dbSource, schemaNames.toArray(new String[] {}), databaseID, dbRepo);
		// This step must run after the copy and before the transfer. The staging rows are first
		// rewritten to ${schemaKey} names, so the transfer compares and stores the variable form.
		convSchema(dbSource, dbRepo, databaseID);
		transferTables(dbRepo, databaseID);

		return rowsProcessed;

	}	// writeFromMetadata

	/**
	 * Patch a variable name in a String.
	 * 
	 * @param source The source string.
	 * @param varname the name of the variable, not an array!
	 * @param value the value to substitue.
	 * 
	 * @return The result string
	 */
	public static String replaceVariable(String source, String varname, String value) {
		// don't allow null values.
		if (value == null) {
			// A null value removes the variable from the result.
			value = "";
		}

		// The variable name goes into the regular expression unquoted, so it must not contain
		// regex metacharacters. The value is quoted, so "$" and "\" in it stay literal. Example:
		// replaceVariable("id = ${database_id}", "database_id", "7") gives "id = 7".
		String pattern = "\\$\\{" + varname + "\\}";
		return source.replaceAll(pattern, Matcher.quoteReplacement(value));
	}	// replaceVariable

	/**
	 * Map of the configured schema names to their schema keys.
	 */
	private Map<String, String> getSchemaValues(DsProxyConnection dbCon) {
		Map<String, String> map = new HashMap<String, String>();

		Set<String> schemaKeys = dbCon.getConnectionInfo().getSchemaKeys();
		if (schemaKeys != null) {
			for (String schemaKey : schemaKeys) {
				String schema = dbCon.getConnectionInfo().getSchemaName(schemaKey);
				// Empty names are skipped. When two keys share one schema name, only the first key
				// met keeps it, and which one that is depends on the iteration order of the key
				// set.
				if ((schema != null) && (schema.length() != 0) && (!map.containsKey(schema))) {
					map.put(schema, schemaKey);
				}
			}	// loop over the schema keys
		}	// If schema keys exist

		return map;
	}	// getSchemaValues

	/**
	 * THIS IS THE CODE ENTRY POINT FOR THE SOCKET DATASQILL MODULES. The execute method is called, if DatASQill send a request to the
	 * module.
	 * 
	 * @param request a {@link datasqillTransformationRequest} from the socket server.
	 * @return an {@link datasqillTransformationAnswer} for the socket server.
	 * @throws Exception In case of an error
	 */
	public datasqillTransformationAnswer execute(datasqillTransformationRequest request) throws Exception {

		// Variables for different SQL statements used in the process
		String sqlMetadataRequests = null;
		String sqlSchemaList = null;
		List<String> sqlTransferMetadata = new ArrayList<String>();
		startTime = System.nanoTime();
		long overallTime = startTime;

		this.requestId = request.getRequestId();

		// Response object to return all results back

		datasqillTransformationAnswer response = new datasqillTransformationAnswer(requestId, 0L,
				"Metadata Module Ver.: " + MOD_VERSION, null, 0L, null, -1L, null, null);

		/*
		 * The action holds the query for the list of databases.
		 */
		String sqlDBList = request.getAction().getAction();

		if (sqlDBList == null) {
			response.setErrorCode(-1);
			response.setErrorMessage("No query for the list of DBs is provided");
			return response;
		}

		// connection to repository databases

		String sqlMetaControlQuery;
		DsProxyResultSet set = null;
		DsProxyConnection dbRepo = null;
		int repositoryDatabaseID = 0;
		int metadataDatabaseID = 0;
		// ID 0 opens the repository connection.
		dbRepo = DsProxyConnection.createConnection(repositoryDatabaseID);
		try (DsProxyStatement sqlMetaControlStatement = dbRepo.createStatement();) {
			/*
			 * Read the statements from vv_sqts_database_statement.
			 */
			sqlMetaControlQuery = "SELECT database_statement_id, database_statement FROM vv_sqts_database_statement "
					+ "WHERE database_statement_id IN (15, 16, 17, 18, 19, 20, 21, 22)";
			set = sqlMetaControlStatement.executeQuery(sqlMetaControlQuery);
			while (set.next()) {
				// The ID is read as a string and parsed, so a non-numeric value throws
				// NumberFormatException.
				int databaseStatementID = Integer.parseInt(set.getString("database_statement_id"));
				String databaseStatement = set.getString("database_statement");

				// If a statement is not null, it is stored in the appropriate variable
				if (null != databaseStatement) {
					// ID 15 and ID 16 select single queries. Every other listed ID is collected in
					// result order, and a null statement leaves everything unchanged.
					switch (databaseStatementID) {
					case 15:
						sqlMetadataRequests = databaseStatement;
						break;
					case 16:
						sqlSchemaList = databaseStatement;
						break;
					default:
						sqlTransferMetadata.add(databaseStatement);
						break;
					}
				}
			}	// All statements from vv_sqts_database_statement read.
		}	// Sql Metadata Statements executed

		/*
		 * Validate only checks the query for the list of DBs.
		 */
		if ("Validate".equals(request.getCommand())) {

			// When validation fails, the method does not return here and goes on to add the
			// statistics.
			try {
				if (datasqillDBValidate.validateSQLStatement(dbRepo, response, sqlDBList)) {
					datasqillDBValidate.setStatementDependency(dbRepo, response, sqlDBList);
					return response;
				}
			} finally {
				dbRepo.close();
			}
		}	// passing by Validate
		else if ("Run".equals(request.getCommand())) {
			// Statement to get the list of DBs from Repository
			try (DsProxyStatement sqlDBListStatement = dbRepo.createStatement();) {
				DsProxyResultSet getDBListResultSet = sqlDBListStatement.executeQuery(sqlDBList);
				// The count of each database is added, so the response reports the rows of all
				// databases processed.
				response.setRowsProcessed(0);
				while (getDBListResultSet.next()) {
					int sourceDatabaseID = Integer.parseInt(getDBListResultSet.getString("database_id"));
					String databaseID = Integer.toString(sourceDatabaseID);

					String sqlMetaSchemaDb;
					LOGGER.log(Level.FINE, "Starting database_id = " + databaseID);

					int databaseTypeId = -1;
					Collection<String> schemaNames = new ArrayList<String>();
					StringBuffer schemaList = new StringBuffer();
					DsProxyConnection dbSource = null;

					// A connection that cannot be opened ends the whole run with error -100.
					// Databases handled before stay committed.
					try {
						dbSource = DsProxyConnection.createConnection(sourceDatabaseID);
					} catch (Exception | Error ex) {
						response.setErrorCode(-100);
						response.setErrorMessage("Cannot open database. database_id = " + sourceDatabaseID + "\n");
						ex.printStackTrace();
						return response;
					}

					// Get the schema list
					if (dbSource != null) {
						// Fill the schema/catalog names.
						sqlMetaSchemaDb = replaceVariable(sqlSchemaList, "database_id", databaseID);

						boolean isFirst;
						try (DsProxyStatement sqlMetaSchemaStatement = dbRepo.createStatement();
								DsProxyResultSet getMetaSchemaResultSet = sqlMetaSchemaStatement.executeQuery(sqlMetaSchemaDb);) {
							isFirst = true;

							while (getMetaSchemaResultSet.next()) {
								if (isFirst) {
									isFirst = false;
								}
								else {
									schemaList.append(", ");
								}
								// Schema name in the form the metadata calls expect.
								String schema = dbSource.identifierToMetadata(dbSource
										.replaceSchema(getMetaSchemaResultSet.getString("schema_name")));

								schemaList.append("'").append(schema).append("'");
								schemaNames.add(schema);
							}
						}	// result set in code block
						// isFirst still being true means the query returned no schema. The
						// exception then ends the run for all remaining databases.
						if (isFirst) {
							dbSource.close();
							throw new Exception("Database with ID " + databaseID + " has no schema defined");
						}	// at least one schema in schema list.

						// Get the optional metadata database ID from the connection parameters

						if (dbSource.getConnectionInfo().getParam("metadataDatabaseID") != null
								&& !(dbSource.getConnectionInfo().getParam("metadataDatabaseID")).isEmpty()) {
							/*
							 * Metadata database_id exists, so it is parsed
							 */
							metadataDatabaseID = Integer.parseInt(dbSource.getConnectionInfo().getParam("metadataDatabaseID"));
						}
						else {
							/*
							 * The database has no metadata database. So the regular database is used.
							 */
							metadataDatabaseID = sourceDatabaseID;
						}
					}

					if (dbSource != null) {

						// Get the string for the current db ID
						String deleteCondition = "WHERE database_id = " + databaseID;

						dbRepo.getConnectionSchema();
						/*
						* Apply the schema rights of the source connection.
						*/
						DatabaseRuntimeInterface.applySchemaRights(schemaNames, dbSource);
						// Write the metadata of this database into the repository.
						try {
							response.setRowsProcessed(response.getRowsProcessed()
									+ writeFromMetadata(dbSource, dbRepo, sourceDatabaseID, schemaNames, deleteCondition));

							// Committing after each database keeps its metadata even if a later
							// database fails.
							dbRepo.commit();
						} finally {
							dbSource.close();
						}
					}

					LOGGER.log(Level.FINE, "Leaving database_id = " + databaseID);
				}
			} finally {
				dbRepo.close();
			}	// Get DB List result Set
		}	// Run

		// Statistics already held by the response are kept and extended.
		List<datasqillStatistic> statList = response.getStatistics();
		if (statList == null) {
			statList = new ArrayList<datasqillStatistic>();
		}
		long hostId = request.getAction().getExecutingHostId();

		// Nanoseconds from the start of execute up to here.
		overallTime = System.nanoTime() - overallTime;

		// Zero values are not reported.
		if (memoryUsage != 0) {
			statList.add(new datasqillStatistic(hostId, "java_memory", memoryUsage));
		}
		if (writeTime != 0) {
			statList.add(new datasqillStatistic(hostId, "write_duration", writeTime));
		}
		if (convertTime != 0) {
			statList.add(new datasqillStatistic(hostId, "convert_duration", convertTime));
		}
		if (readTime != 0) {
			statList.add(new datasqillStatistic(hostId, "read_duration", readTime));
		}
		if (deleteTime != 0) {
			statList.add(new datasqillStatistic(hostId, "delete_duration", deleteTime));
		}
		if (overallTime != 0) {
			statList.add(new datasqillStatistic(hostId, "module_duration", overallTime));
		}
		if (!statList.isEmpty()) {
			response.setStatistics(statList);
		}

		return response;
	}	// execute

	/**
	 * This is the command line entry point of the module.
	 * <br>
	 * The main point is the call of the static method init() that contains the
	 * commandline callable version of the module.
	 * 
	 * @param args Parameter for the stand-alone mode (command mode)
	 * 
	 */
	public static void main(String args[]) {
		datasqillProgramStart.init(args, new DsModMetadata());
	}	// main

}	// class DsModMetadata
