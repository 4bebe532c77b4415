/*
 * Stand-in for the JDBC proxy library's result set, which cannot be had: a thin wrapper of the
 * members the module calls.
 */
package de.datasqill.dsproxy;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A result set.
 */
public class DsProxyResultSet implements AutoCloseable {

	/**
	 * The JDBC result set.
	 */
	private final ResultSet resultSet;

	/**
	 * Wraps a JDBC result set.
	 * @param resultSet The JDBC result set
	 */
	DsProxyResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}	// DsProxyResultSet

	/**
	 * See {@link ResultSet#next}.
	 */
	public boolean next() throws SQLException {
		return resultSet.next();
	}	// next

	/**
	 * See {@link ResultSet#getString(String)}.
	 */
	public String getString(String columnLabel) throws SQLException {
		return resultSet.getString(columnLabel);
	}	// getString

	/**
	 * See {@link ResultSet#close}.
	 */
	public void close() throws SQLException {
		resultSet.close();
	}	// close

}	// class DsProxyResultSet
