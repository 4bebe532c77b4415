/*
 * Stand-in for the JDBC proxy library's connection settings, which cannot be had: the settings of one
 * database ID, read from the settings file of DsProxyConnection.
 */
package de.datasqill.dsproxy;

import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * The settings of one database ID: the keys "db.ID.url", "db.ID.user", "db.ID.password",
 * "db.ID.schema.KEY" (a schema name under a key) and "db.ID.param.NAME" (a named parameter).
 */
public class DsProxyConnectionInfo {

	/**
	 * The whole settings file.
	 */
	private final Properties settings;
	/**
	 * The prefix of this ID's keys, "db.ID.".
	 */
	private final String prefix;

	/**
	 * Creates the settings of one database ID.
	 * @param settings The whole settings file
	 * @param databaseId The database ID
	 */
	DsProxyConnectionInfo(Properties settings, int databaseId) {
		this.settings = settings;
		this.prefix = "db." + databaseId + ".";
	}	// DsProxyConnectionInfo

	/**
	 * @param name The name of a setting of this ID, such as "url"
	 * @return Its value, or null
	 */
	String getSetting(String name) {
		return settings.getProperty(prefix + name);
	}	// getSetting

	/**
	 * @return The configured schema keys, sorted
	 */
	public Set<String> getSchemaKeys() {
		Set<String> keys = new TreeSet<String>();
		for (String name : settings.stringPropertyNames()) {
			if (name.startsWith(prefix + "schema.")) {
				keys.add(name.substring(prefix.length() + "schema.".length()));
			}
		}
		return keys;
	}	// getSchemaKeys

	/**
	 * @param key A schema key
	 * @return The schema name configured under the key, or null
	 */
	public String getSchemaName(String key) {
		return getSetting("schema." + key);
	}	// getSchemaName

	/**
	 * @param name The name of a parameter
	 * @return The value of the parameter, or null
	 */
	public String getParam(String name) {
		return getSetting("param." + name);
	}	// getParam

}	// class DsProxyConnectionInfo
