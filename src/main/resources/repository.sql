-- The repository tables that the module reads and writes, for H2 in Oracle mode (MODE=Oracle).
-- Statement 16 of vv_sqts_database_statement lists the schemas of a database: a query with the
-- column schema_name, in which ${database_id} stands for the database ID.
CREATE TABLE IF NOT EXISTS vv_sqts_database_statement (
	database_statement_id INTEGER PRIMARY KEY,
	database_statement VARCHAR
);

-- Staging tables, written by the batches of each run
CREATE TABLE IF NOT EXISTS sqts_database_object (
	database_id INTEGER, schema_name VARCHAR, object_name VARCHAR, object_type VARCHAR, pk_name VARCHAR,
	object_comment VARCHAR
);
CREATE TABLE IF NOT EXISTS sqts_database_column (
	database_id INTEGER, schema_name VARCHAR, object_name VARCHAR, column_name VARCHAR, column_position INTEGER,
	column_type VARCHAR, column_java_type INTEGER, column_length INTEGER, column_decimal_length INTEGER,
	column_pk_position INTEGER, column_comment VARCHAR, column_is_nullable CHAR(1), column_source_type VARCHAR
);
CREATE TABLE IF NOT EXISTS sqts_database_dependency (
	database_id INTEGER, object_owner VARCHAR, object_name VARCHAR, object_type VARCHAR, referenced_connection VARCHAR,
	referenced_object_owner VARCHAR, referenced_object_name VARCHAR, referenced_object_type VARCHAR
);

-- Repository tables, filled from the staging tables by the transfer statements
CREATE TABLE IF NOT EXISTS vv_sqts_database_object (
	database_id INTEGER, schema_name VARCHAR, object_name VARCHAR, object_type VARCHAR, pk_name VARCHAR,
	object_comment VARCHAR
);
CREATE TABLE IF NOT EXISTS vv_sqts_database_column (
	database_id INTEGER, schema_name VARCHAR, object_name VARCHAR, column_name VARCHAR, column_position INTEGER,
	column_type VARCHAR, column_pk_position INTEGER, column_comment VARCHAR, column_is_nullable CHAR(1),
	column_source_type VARCHAR
);
CREATE TABLE IF NOT EXISTS vv_sqts_database_dependency (
	database_id INTEGER, object_owner VARCHAR, object_name VARCHAR, object_type VARCHAR, referenced_database_id INTEGER,
	referenced_object_owner VARCHAR, referenced_object_name VARCHAR, referenced_object_type VARCHAR
);
