/*
 * Stand-in for the scheduler host's statement validation, which cannot be had: only what the module
 * calls, done by preparing the statement on the connection.
 */
package de.softquadrat.datasqill.modules;

import de.datasqill.dsproxy.DsProxyConnection;
import de.datasqill.dsproxy.DsProxyPreparedStatement;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Validation of SQL statements against a database.
 */
public class datasqillDBValidate {

	/**
	 * Checks a statement by preparing it.
	 * @param connection The database to check against
	 * @param answer The answer that takes the error
	 * @param sql The statement
	 * @return true when the database accepts the statement, else false with the error in the answer
	 */
	public static boolean validateSQLStatement(DsProxyConnection connection, datasqillTransformationAnswer answer, String sql) {
		try (DsProxyPreparedStatement statement = connection.prepareStatement(sql)) {
			return true;
		} catch (SQLException e) {
			answer.setErrorCode(-1);
			answer.setErrorMessage(e.getMessage());
			return false;
		}
	}	// validateSQLStatement

	/**
	 * Records in the answer each table that the statement's result comes from, as schema.table,
	 * distinct and in order.
	 * @param connection The database of the statement
	 * @param answer The answer that takes the dependencies
	 * @param sql The statement
	 * @throws SQLException In case of an error
	 */
	public static void setStatementDependency(DsProxyConnection connection, datasqillTransformationAnswer answer, String sql)
			throws SQLException {
		try (DsProxyPreparedStatement statement = connection.prepareStatement(sql)) {
			ResultSetMetaData metaData = statement.getMetaData();
			for (int column = 1; column <= metaData.getColumnCount(); column++) {
				String table = metaData.getTableName(column);
				String dependency = metaData.getSchemaName(column) + "." + table;
				if ((table != null) && !table.isEmpty() && !answer.getStatementDependencies().contains(dependency)) {
					answer.getStatementDependencies().add(dependency);
				}
			}
		}
	}	// setStatementDependency

}	// class datasqillDBValidate
