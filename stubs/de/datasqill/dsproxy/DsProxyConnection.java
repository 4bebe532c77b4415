/*
 * Stand-in for the JDBC proxy library's connection, which cannot be had: plain JDBC underneath, with
 * the connections configured in a properties file (see DsProxyConnectionInfo for its keys).
 */
package de.datasqill.dsproxy;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A database connection opened by its database ID.
 */
public class DsProxyConnection {

	/**
	 * The system property that names the settings file.
	 */
	private static final String SETTINGS_PROPERTY = "dsproxy.settings";
	/**
	 * The settings file read when the system property is not set.
	 */
	private static final String DEFAULT_SETTINGS = "stubs/dsproxy.properties";

	/**
	 * The JDBC connection.
	 */
	private final Connection connection;
	/**
	 * The settings of the connection.
	 */
	private final DsProxyConnectionInfo connectionInfo;

	/**
	 * Wraps an open JDBC connection.
	 * @param connection The JDBC connection
	 * @param connectionInfo The settings of the connection
	 */
	private DsProxyConnection(Connection connection, DsProxyConnectionInfo connectionInfo) {
		this.connection = connection;
		this.connectionInfo = connectionInfo;
	}	// DsProxyConnection

	/**
	 * Opens the connection configured for a database ID, with auto-commit off.
	 * @param databaseId The database ID
	 * @return The open connection
	 * @throws SQLException When the ID has no settings or the connection fails
	 * @throws IOException When the settings file cannot be read
	 */
	public static DsProxyConnection createConnection(int databaseId) throws SQLException, IOException {
		Properties settings = new Properties();
		try (Reader reader = Files.newBufferedReader(Path.of(System.getProperty(SETTINGS_PROPERTY, DEFAULT_SETTINGS)))) {
			settings.load(reader);
		}
		DsProxyConnectionInfo info = new DsProxyConnectionInfo(settings, databaseId);
		if (info.getSetting("url") == null) {
			throw new SQLException("No settings for database_id " + databaseId);
		}
		Connection connection = DriverManager.getConnection(info.getSetting("url"), info.getSetting("user"),
				info.getSetting("password"));
		connection.setAutoCommit(false);
		return new DsProxyConnection(connection, info);
	}	// createConnection

	/**
	 * @return false for a database whose namespaces are catalogs, true for one with schemas
	 * @throws SQLException In case of an error
	 */
	public boolean getHasSchemaTerm() throws SQLException {
		return connection.getMetaData().supportsSchemasInTableDefinitions();
	}	// getHasSchemaTerm

	/**
	 * @param name An identifier
	 * @return The identifier in the case the database stores unquoted names in
	 * @throws SQLException In case of an error
	 */
	public String identifierToMetadata(String name) throws SQLException {
		DatabaseMetaData metaData = connection.getMetaData();
		if (metaData.storesUpperCaseIdentifiers()) {
			return name.toUpperCase();
		}
		return metaData.storesLowerCaseIdentifiers() ? name.toLowerCase() : name;
	}	// identifierToMetadata

	/**
	 * @param name An identifier as the metadata gives it
	 * @return The identifier as the repository keeps it: unchanged
	 */
	public String identifierFromMetadata(String name) {
		return name;
	}	// identifierFromMetadata

	/**
	 * @param text A text with ${key} variables
	 * @return The text with each configured key replaced by its schema name
	 */
	public String replaceSchema(String text) {
		for (String key : connectionInfo.getSchemaKeys()) {
			text = text.replace("${" + key + "}", connectionInfo.getSchemaName(key));
		}
		return text;
	}	// replaceSchema

	/**
	 * @return The settings of the connection
	 */
	public DsProxyConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}	// getConnectionInfo

	/**
	 * @return The current schema, or the current catalog where there are no schemas
	 * @throws SQLException In case of an error
	 */
	public String getConnectionSchema() throws SQLException {
		return getHasSchemaTerm() ? connection.getSchema() : connection.getCatalog();
	}	// getConnectionSchema

	/**
	 * @return The metadata of the database
	 * @throws SQLException In case of an error
	 */
	public DsProxyDatabaseMetaData getMetaData() throws SQLException {
		return new DsProxyDatabaseMetaData(connection, getHasSchemaTerm());
	}	// getMetaData

	/**
	 * @return A new statement
	 * @throws SQLException In case of an error
	 */
	public DsProxyStatement createStatement() throws SQLException {
		return new DsProxyStatement(connection.createStatement());
	}	// createStatement

	/**
	 * @param sql The statement
	 * @return The prepared statement
	 * @throws SQLException In case of an error
	 */
	public DsProxyPreparedStatement prepareStatement(String sql) throws SQLException {
		return new DsProxyPreparedStatement(connection.prepareStatement(sql));
	}	// prepareStatement

	/**
	 * Creates a batch that inserts rows into a table; it is opened with open().
	 * @param schema The schema of the table, or null for the current one
	 * @param table The table
	 * @param columns The columns in the order of the row values
	 * @param writeSize The number of rows written at once
	 * @param flag The host's flag; the stand-in always writes in JDBC batches
	 * @return The batch
	 */
	public DsProxyBatch createDsProxyBatch(String schema, String table, String[] columns, int writeSize, boolean flag) {
		return new DsProxyBatch(connection, schema, table, columns, writeSize);
	}	// createDsProxyBatch

	/**
	 * Commits the transaction.
	 * @throws SQLException In case of an error
	 */
	public void commit() throws SQLException {
		connection.commit();
	}	// commit

	/**
	 * Closes the connection; what is not committed is rolled back.
	 * @throws SQLException In case of an error
	 */
	public void close() throws SQLException {
		connection.close();
	}	// close

}	// class DsProxyConnection
