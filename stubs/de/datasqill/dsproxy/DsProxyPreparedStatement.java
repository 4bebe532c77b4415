/*
 * Stand-in for the JDBC proxy library's prepared statement, which cannot be had: a thin wrapper of the
 * members that the module and the validation stand-in call.
 */
package de.datasqill.dsproxy;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A prepared statement.
 */
public class DsProxyPreparedStatement implements AutoCloseable {

	/**
	 * The JDBC prepared statement.
	 */
	private final PreparedStatement statement;

	/**
	 * Wraps a JDBC prepared statement.
	 * @param statement The JDBC prepared statement
	 */
	DsProxyPreparedStatement(PreparedStatement statement) {
		this.statement = statement;
	}	// DsProxyPreparedStatement

	/**
	 * See {@link PreparedStatement#setString}.
	 */
	public void setString(int parameterIndex, String value) throws SQLException {
		statement.setString(parameterIndex, value);
	}	// setString

	/**
	 * See {@link PreparedStatement#setInt}.
	 */
	public void setInt(int parameterIndex, int value) throws SQLException {
		statement.setInt(parameterIndex, value);
	}	// setInt

	/**
	 * See {@link PreparedStatement#execute()}.
	 */
	public boolean execute() throws SQLException {
		return statement.execute();
	}	// execute

	/**
	 * See {@link PreparedStatement#getMetaData}.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return statement.getMetaData();
	}	// getMetaData

	/**
	 * See {@link PreparedStatement#close}.
	 */
	public void close() throws SQLException {
		statement.close();
	}	// close

}	// class DsProxyPreparedStatement
