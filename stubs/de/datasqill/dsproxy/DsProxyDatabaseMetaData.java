/*
 * Stand-in for the JDBC proxy library's database metadata, which cannot be had: hands on to
 * java.sql.DatabaseMetaData and reads view dependencies where the database lists them.
 */
package de.datasqill.dsproxy;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The metadata of a database. On a database without schemas, a schema name passed without a catalog
 * is used as the catalog.
 */
public class DsProxyDatabaseMetaData {

	/**
	 * The views and the objects they read, with the schema names as an array parameter.
	 */
	private static final String SQL_POSTGRESQL_DEPENDENCY = """
			SELECT u.view_schema AS object_owner, u.view_name AS object_name, 'VIEW' AS object_type,
			       u.table_schema AS referenced_object_owner, u.table_name AS referenced_object_name,
			       CASE t.table_type WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END AS referenced_object_type
			  FROM information_schema.view_table_usage u
			  JOIN information_schema.tables t ON t.table_schema = u.table_schema AND t.table_name = u.table_name
			 WHERE u.view_schema = ANY (?)
			""";

	/**
	 * The JDBC connection.
	 */
	private final Connection connection;
	/**
	 * The JDBC metadata.
	 */
	private final DatabaseMetaData metaData;
	/**
	 * false where the namespaces are catalogs.
	 */
	private final boolean hasSchemaTerm;

	/**
	 * Creates the metadata of a connection.
	 * @param connection The JDBC connection
	 * @param hasSchemaTerm false where the namespaces are catalogs
	 * @throws SQLException In case of an error
	 */
	DsProxyDatabaseMetaData(Connection connection, boolean hasSchemaTerm) throws SQLException {
		this.connection = connection;
		this.metaData = connection.getMetaData();
		this.hasSchemaTerm = hasSchemaTerm;
	}	// DsProxyDatabaseMetaData

	/**
	 * @param catalog The catalog passed
	 * @param schema The schema passed
	 * @return The catalog, or the schema where there are no schemas and no catalog is passed
	 */
	private String catalog(String catalog, String schema) {
		return ((catalog == null) && !hasSchemaTerm) ? schema : catalog;
	}	// catalog

	/**
	 * See {@link DatabaseMetaData#getTables}.
	 */
	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
			throws SQLException {
		return metaData.getTables(catalog(catalog, schemaPattern), schemaPattern, tableNamePattern, types);
	}	// getTables

	/**
	 * See {@link DatabaseMetaData#getPrimaryKeys}.
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return metaData.getPrimaryKeys(catalog(catalog, schema), schema, table);
	}	// getPrimaryKeys

	/**
	 * See {@link DatabaseMetaData#getColumns}.
	 */
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		return metaData.getColumns(catalog(catalog, schemaPattern), schemaPattern, tableNamePattern, columnNamePattern);
	}	// getColumns

	/**
	 * Lists each view of the schemas with each object it reads, in the columns OBJECT_OWNER, OBJECT_NAME,
	 * OBJECT_TYPE, REFERENCED_OBJECT_OWNER, REFERENCED_OBJECT_NAME and REFERENCED_OBJECT_TYPE.
	 * @param schemas The schema names
	 * @return The dependencies, or null on a database that does not list them
	 * @throws SQLException In case of an error
	 */
	public DsProxyResultSet getObjectDependency(String[] schemas) throws SQLException {
		if (!"PostgreSQL".equals(metaData.getDatabaseProductName())) {
			return null;
		}
		PreparedStatement statement = connection.prepareStatement(SQL_POSTGRESQL_DEPENDENCY);
		statement.setArray(1, connection.createArrayOf("varchar", schemas));
		statement.closeOnCompletion();
		return new DsProxyResultSet(statement.executeQuery());
	}	// getObjectDependency

}	// class DsProxyDatabaseMetaData
