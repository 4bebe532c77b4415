/*
 * Stand-in for the scheduler host's answer, which cannot be had: only what the module and the start use.
 */
package de.softquadrat.datasqill.modules;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a module to a request.
 */
public class datasqillTransformationAnswer {

	/**
	 * The error code, 0 for success.
	 */
	private long errorCode;
	/**
	 * The message of the answer.
	 */
	private String errorMessage;
	/**
	 * The number of rows processed.
	 */
	private long rowsProcessed;
	/**
	 * The statistics, may be null.
	 */
	private List<datasqillStatistic> statistics;
	/**
	 * The tables that a validated statement reads, as schema.table.
	 */
	private final List<String> statementDependencies = new ArrayList<String>();

	/**
	 * Creates an answer with the nine arguments that the module passes. The stand-in keeps the error
	 * code, the message and the rows processed; it has no use for the request ID and the other
	 * arguments, which the module passes as null or -1.
	 * @param requestId The ID of the request
	 * @param errorCode The error code
	 * @param errorMessage The message
	 * @param unused4 Not used by the stand-in
	 * @param rowsProcessed The number of rows processed
	 * @param unused6 Not used by the stand-in
	 * @param unused7 Not used by the stand-in
	 * @param unused8 Not used by the stand-in
	 * @param unused9 Not used by the stand-in
	 */
	public datasqillTransformationAnswer(long requestId, Long errorCode, String errorMessage, Object unused4,
			Long rowsProcessed, Object unused6, Long unused7, Object unused8, Object unused9) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.rowsProcessed = rowsProcessed;
	}	// datasqillTransformationAnswer

	/**
	 * @return The error code, 0 for success
	 */
	public long getErrorCode() {
		return errorCode;
	}	// getErrorCode

	/**
	 * @param errorCode The error code, 0 for success
	 */
	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}	// setErrorCode

	/**
	 * @return The message of the answer
	 */
	public String getErrorMessage() {
		return errorMessage;
	}	// getErrorMessage

	/**
	 * @param errorMessage The message of the answer
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}	// setErrorMessage

	/**
	 * @return The number of rows processed
	 */
	public long getRowsProcessed() {
		return rowsProcessed;
	}	// getRowsProcessed

	/**
	 * @param rowsProcessed The number of rows processed
	 */
	public void setRowsProcessed(long rowsProcessed) {
		this.rowsProcessed = rowsProcessed;
	}	// setRowsProcessed

	/**
	 * @return The statistics, may be null
	 */
	public List<datasqillStatistic> getStatistics() {
		return statistics;
	}	// getStatistics

	/**
	 * @param statistics The statistics
	 */
	public void setStatistics(List<datasqillStatistic> statistics) {
		this.statistics = statistics;
	}	// setStatistics

	/**
	 * @return The live list of the tables that a validated statement reads, as schema.table
	 */
	public List<String> getStatementDependencies() {
		return statementDependencies;
	}	// getStatementDependencies

}	// class datasqillTransformationAnswer
