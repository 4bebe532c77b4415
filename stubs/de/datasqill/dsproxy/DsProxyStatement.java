/*
 * Stand-in for the JDBC proxy library's statement, which cannot be had: a thin wrapper of the members
 * the module calls.
 */
package de.datasqill.dsproxy;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A statement.
 */
public class DsProxyStatement implements AutoCloseable {

	/**
	 * The JDBC statement.
	 */
	private final Statement statement;

	/**
	 * Wraps a JDBC statement.
	 * @param statement The JDBC statement
	 */
	DsProxyStatement(Statement statement) {
		this.statement = statement;
	}	// DsProxyStatement

	/**
	 * See {@link Statement#executeQuery}.
	 */
	public DsProxyResultSet executeQuery(String sql) throws SQLException {
		return new DsProxyResultSet(statement.executeQuery(sql));
	}	// executeQuery

	/**
	 * See {@link Statement#execute(String)}.
	 */
	public boolean execute(String sql) throws SQLException {
		return statement.execute(sql);
	}	// execute

	/**
	 * See {@link Statement#close}.
	 */
	public void close() throws SQLException {
		statement.close();
	}	// close

}	// class DsProxyStatement
