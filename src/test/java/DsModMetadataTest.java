import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.softquadrat.datasqill.modules.datasqillTransformationAction;
import de.softquadrat.datasqill.modules.datasqillTransformationAnswer;
import de.softquadrat.datasqill.modules.datasqillTransformationRequest;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests of the module through its execute method, with the settings of src/test/resources.
 */
class DsModMetadataTest {

	/**
	 * The repository of the test settings (database ID 0).
	 */
	private static final String REPOSITORY_URL = "jdbc:h2:mem:repository;MODE=Oracle;DB_CLOSE_DELAY=-1;USER=sa;"
			+ "INIT=RUNSCRIPT FROM 'classpath:/repository.sql'";
	/**
	 * Counts the open connections to the repository, the counting one included.
	 */
	private static final String SESSION_COUNT = "SELECT COUNT(*) FROM information_schema.sessions";
	/**
	 * The PostgreSQL database of the test settings (database IDs 1 and 8).
	 */
	private static final String POSTGRESQL_URL = "jdbc:postgresql://127.0.0.1:5432/postgres?user=postgres";
	/**
	 * The MariaDB database of the test settings (database ID 2).
	 */
	private static final String MARIADB_URL = "jdbc:mariadb://127.0.0.1:3306/test?user=root";

	/**
	 * Gives statement 16 a schema list: the PostgreSQL schema under its key for ID 1, the MariaDB
	 * database for ID 2, none for other IDs.
	 */
	@BeforeAll
	static void fillRepository() throws SQLException {
		run(REPOSITORY_URL, "CREATE TABLE test_schema (database_id INTEGER, schema_name VARCHAR)",
				"INSERT INTO test_schema VALUES (1, '${pgSchema}'), (2, 'md_test')",
				"INSERT INTO vv_sqts_database_statement VALUES (16, "
						+ "'SELECT schema_name FROM test_schema WHERE database_id = ${database_id}')");
	}	// fillRepository

	/**
	 * Runs statements on a database.
	 */
	private static void run(String url, String... sqls) throws SQLException {
		try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement()) {
			for (String sql : sqls) {
				statement.execute(sql);
			}
		}
	}	// run

	/**
	 * @return The rows of a repository query, each with its values joined by "|"
	 */
	private static List<String> rows(String sql) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection connection = DriverManager.getConnection(REPOSITORY_URL);
				ResultSet resultSet = connection.createStatement().executeQuery(sql)) {
			while (resultSet.next()) {
				List<String> values = new ArrayList<String>();
				for (int column = 1; column <= resultSet.getMetaData().getColumnCount(); column++) {
					values.add(resultSet.getString(column));
				}
				rows.add(String.join("|", values));
			}
		}
		return rows;
	}	// rows

	/**
	 * @return The answer of the module to a request
	 */
	private static datasqillTransformationAnswer execute(String command, String query) throws Exception {
		return new DsModMetadata()
				.execute(new datasqillTransformationRequest(1, command, new datasqillTransformationAction(query, 0)));
	}	// execute

	/**
	 * A request without a query is refused before any database is opened.
	 */
	@Test
	void requestWithoutQuery() throws Exception {
		datasqillTransformationAnswer answer = execute("Run", null);
		assertEquals(-1, answer.getErrorCode());
		assertEquals("No query for the list of DBs is provided", answer.getErrorMessage());
	}	// requestWithoutQuery

	/**
	 * Validate gives the tables of a good query and the database's error for a bad one, and closes
	 * the repository connection.
	 */
	@Test
	void validate() throws Exception {
		datasqillTransformationAnswer answer = execute("Validate", "SELECT database_statement_id FROM vv_sqts_database_statement");
		assertEquals(0, answer.getErrorCode());
		assertEquals(List.of("PUBLIC.VV_SQTS_DATABASE_STATEMENT"), answer.getStatementDependencies());

		answer = execute("Validate", "SELECT database_id FROM no_such_table");
		assertNotEquals(0, answer.getErrorCode());
		assertTrue(answer.getErrorMessage().contains("NO_SUCH_TABLE"), answer.getErrorMessage());
		assertEquals(List.of("1"), rows(SESSION_COUNT));
	}	// validate

	/**
	 * A Run over PostgreSQL and MariaDB fills the repository and reports the rows of both; a second
	 * Run after a view is dropped removes its rows.
	 */
	@Test
	void runOverTwoDatabases() throws Exception {
		run(POSTGRESQL_URL, "DROP SCHEMA IF EXISTS md_test CASCADE", "CREATE SCHEMA md_test",
				"CREATE TABLE md_test.item (kind CHAR(1), code CHAR(10), price NUMERIC(10,2), label VARCHAR(50),"
						+ " qty INTEGER NOT NULL, CONSTRAINT item_pk PRIMARY KEY (kind, code))",
				"COMMENT ON TABLE md_test.item IS 'Items'", "COMMENT ON COLUMN md_test.item.label IS 'Label'",
				"CREATE VIEW md_test.item_view AS SELECT kind, label FROM md_test.item");
		run(MARIADB_URL, "DROP DATABASE IF EXISTS md_test", "CREATE DATABASE md_test",
				"CREATE TABLE md_test.part (id INTEGER PRIMARY KEY, name VARCHAR(20))");

		datasqillTransformationAnswer answer = execute("Run", "SELECT 1 database_id FROM dual UNION ALL SELECT 2 FROM dual");
		assertEquals(0, answer.getErrorCode());
		// PostgreSQL: 2 objects, 7 columns, 1 dependency; MariaDB: 1 object, 2 columns
		assertEquals(13, answer.getRowsProcessed());
		assertEquals(List.of("1|${pgSchema}|item|TABLE|item_pk|Items", "1|${pgSchema}|item_view|VIEW|null|null",
				"2|md_test|part|TABLE|PRIMARY|null"),
				rows("SELECT * FROM vv_sqts_database_object ORDER BY database_id, object_name"));
		assertEquals(List.of("${pgSchema}|item|kind|1|bpchar|1|null|N", "${pgSchema}|item|code|2|bpchar(10)|2|null|N",
				"${pgSchema}|item|price|3|numeric(10,2)|null|null|Y", "${pgSchema}|item|label|4|varchar(50)|null|Label|Y",
				"${pgSchema}|item|qty|5|int4|null|null|N", "${pgSchema}|item_view|kind|1|bpchar|null|null|Y",
				"${pgSchema}|item_view|label|2|varchar(50)|null|null|Y", "md_test|part|id|1|INT|1|null|N",
				"md_test|part|name|2|VARCHAR(20)|null|null|Y"),
				rows("SELECT schema_name, object_name, column_name, column_position, column_type, column_pk_position,"
						+ " column_comment, column_is_nullable FROM vv_sqts_database_column"
						+ " ORDER BY database_id, object_name, column_position"));
		assertEquals(List.of("1|${pgSchema}|item_view|VIEW|1|${pgSchema}|item|TABLE"),
				rows("SELECT * FROM vv_sqts_database_dependency"));

		run(POSTGRESQL_URL, "DROP VIEW md_test.item_view");
		assertEquals(0, execute("Run", "SELECT 1 database_id FROM dual").getErrorCode());
		assertEquals(List.of("item"), rows("SELECT object_name FROM vv_sqts_database_object WHERE database_id = 1"));
		assertEquals(List.of("5"), rows("SELECT COUNT(*) FROM vv_sqts_database_column WHERE database_id = 1"));
		assertEquals(List.of(), rows("SELECT * FROM vv_sqts_database_dependency"));
	}	// runOverTwoDatabases

	/**
	 * A database that cannot be opened ends the Run with -100; one without schemas throws. Both close
	 * the repository connection.
	 */
	@Test
	void runErrors() throws Exception {
		datasqillTransformationAnswer answer = execute("Run", "SELECT 9 database_id FROM dual");
		assertEquals(-100, answer.getErrorCode());
		assertEquals("Cannot open database. database_id = 9\n", answer.getErrorMessage());
		assertEquals(List.of("1"), rows(SESSION_COUNT));

		Exception exception = assertThrows(Exception.class, () -> execute("Run", "SELECT 8 database_id FROM dual"));
		assertEquals("Database with ID 8 has no schema defined", exception.getMessage());
		assertEquals(List.of("1"), rows(SESSION_COUNT));
	}	// runErrors

}	// class DsModMetadataTest
