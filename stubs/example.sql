-- Example content of the repository: statement 16 lists the schema under the key "demo" for every database.
MERGE INTO vv_sqts_database_statement KEY (database_statement_id)
	VALUES (16, 'SELECT ''${demo}'' schema_name FROM dual');
