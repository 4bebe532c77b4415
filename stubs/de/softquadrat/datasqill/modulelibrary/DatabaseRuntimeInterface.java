/*
 * Stand-in for the module library's database runtime, which cannot be had: only what the module calls.
 */
package de.softquadrat.datasqill.modulelibrary;

import de.datasqill.dsproxy.DsProxyConnection;
import de.datasqill.dsproxy.DsProxyStatement;

import java.sql.SQLException;
import java.util.Collection;

/**
 * Database helpers of the module library.
 */
public interface DatabaseRuntimeInterface {

	/**
	 * Runs "DELETE FROM schema.table" followed by the condition.
	 * @param connection The database
	 * @param condition The condition, such as "WHERE database_id = 7"
	 * @param schema The schema of the table
	 * @param table The table
	 * @param unused Not used by the stand-in; the module passes null
	 * @throws SQLException In case of an error
	 */
	static void dbDelete(DsProxyConnection connection, String condition, String schema, String table, Object unused)
			throws SQLException {
		try (DsProxyStatement statement = connection.createStatement()) {
			statement.execute("DELETE FROM " + schema + "." + table + " " + condition);
		}
	}	// dbDelete

	/**
	 * The stand-in has no rights model of its own: the rights of the configured user apply, so it does
	 * nothing.
	 * @param schemaNames The schemas read
	 * @param connection The database they are read from
	 */
	static void applySchemaRights(Collection<String> schemaNames, DsProxyConnection connection) {
	}	// applySchemaRights

}	// interface DatabaseRuntimeInterface
