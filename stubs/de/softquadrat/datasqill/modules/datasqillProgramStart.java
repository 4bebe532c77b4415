/*
 * Stand-in for the scheduler host's module start, which cannot be had. The real host sends its
 * requests over a socket; this start plays its part from the command line: it builds one request
 * from the arguments, hands it to the module and prints the answer.
 */
package de.softquadrat.datasqill.modules;

/**
 * The command-line start of a module.
 */
public class datasqillProgramStart {

	/**
	 * Builds a request from the arguments (the command, then the query that lists the database IDs),
	 * executes it and prints the answer. Exits non-zero when the error code is not 0 or the module
	 * throws.
	 * @param args The command ("Run" or "Validate") and the query
	 * @param program The module
	 */
	public static void init(String[] args, datasqillProgram program) {
		if (args.length == 0) {
			System.err.println("Usage: Run|Validate \"query that lists the database IDs\"");
			System.exit(2);
		}
		int exitCode = 1;
		try {
			datasqillTransformationAnswer answer = program.execute(new datasqillTransformationRequest(0, args[0],
					new datasqillTransformationAction(args.length > 1 ? args[1] : null, 0)));
			System.out.println("Error code: " + answer.getErrorCode());
			System.out.println("Message: " + answer.getErrorMessage());
			System.out.println("Rows processed: " + answer.getRowsProcessed());
			if (answer.getStatistics() != null) {
				for (datasqillStatistic statistic : answer.getStatistics()) {
					System.out.println("Statistic " + statistic.getName() + ": " + statistic.getValue());
				}
			}
			for (String dependency : answer.getStatementDependencies()) {
				System.out.println("Statement dependency: " + dependency);
			}
			exitCode = (answer.getErrorCode() == 0) ? 0 : 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(exitCode);
	}	// init

}	// class datasqillProgramStart
