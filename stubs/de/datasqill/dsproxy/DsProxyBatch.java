/*
 * Stand-in for the JDBC proxy library's batch writer, which cannot be had: a JDBC batch insert.
 */
package de.datasqill.dsproxy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Inserts rows into one table, writing them in JDBC batches of writeSize rows.
 */
public class DsProxyBatch implements AutoCloseable {

	/**
	 * The JDBC connection.
	 */
	private final Connection connection;
	/**
	 * The insert statement.
	 */
	private final String sql;
	/**
	 * The number of rows written at once.
	 */
	private final int writeSize;
	/**
	 * The prepared insert, set by open().
	 */
	private PreparedStatement statement;
	/**
	 * The rows added and not written yet.
	 */
	private int pendingRows = 0;

	/**
	 * Creates a batch.
	 * @param connection The JDBC connection
	 * @param schema The schema of the table, or null for the current one
	 * @param table The table
	 * @param columns The columns in the order of the row values
	 * @param writeSize The number of rows written at once
	 */
	DsProxyBatch(Connection connection, String schema, String table, String[] columns, int writeSize) {
		this.connection = connection;
		this.sql = "INSERT INTO " + ((schema == null) ? "" : schema + ".") + table + " (" + String.join(", ", columns)
				+ ") VALUES (" + "?, ".repeat(columns.length - 1) + "?)";
		this.writeSize = writeSize;
	}	// DsProxyBatch

	/**
	 * Prepares the insert.
	 * @throws SQLException In case of an error
	 */
	public void open() throws SQLException {
		statement = connection.prepareStatement(sql);
	}	// open

	/**
	 * Adds one row, and writes the pending rows when there are writeSize of them.
	 * @param row The values in the order of the columns; a Character is bound as a one-letter string
	 * @throws SQLException In case of an error
	 */
	public void appendRow(Object[] row) throws SQLException {
		for (int i = 0; i < row.length; i++) {
			statement.setObject(i + 1, (row[i] instanceof Character) ? row[i].toString() : row[i]);
		}
		statement.addBatch();
		if (++pendingRows == writeSize) {
			statement.executeBatch();
			pendingRows = 0;
		}
	}	// appendRow

	/**
	 * Writes the pending rows and closes the insert.
	 * @throws SQLException In case of an error
	 */
	public void close() throws SQLException {
		if (statement != null) {
			if (pendingRows > 0) {
				statement.executeBatch();
			}
			statement.close();
		}
	}	// close

}	// class DsProxyBatch
