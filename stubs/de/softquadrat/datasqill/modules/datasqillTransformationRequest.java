/*
 * Stand-in for the scheduler host's request, which cannot be had: only what the module calls.
 */
package de.softquadrat.datasqill.modules;

/**
 * A request of the host to a module.
 */
public class datasqillTransformationRequest {

	/**
	 * The ID of the request.
	 */
	private final long requestId;
	/**
	 * The command, "Run" or "Validate".
	 */
	private final String command;
	/**
	 * The action of the request.
	 */
	private final datasqillTransformationAction action;

	/**
	 * Creates a request.
	 * @param requestId The ID of the request
	 * @param command The command, "Run" or "Validate"
	 * @param action The action of the request
	 */
	public datasqillTransformationRequest(long requestId, String command, datasqillTransformationAction action) {
		this.requestId = requestId;
		this.command = command;
		this.action = action;
	}	// datasqillTransformationRequest

	/**
	 * @return The ID of the request
	 */
	public long getRequestId() {
		return requestId;
	}	// getRequestId

	/**
	 * @return The command, "Run" or "Validate"
	 */
	public String getCommand() {
		return command;
	}	// getCommand

	/**
	 * @return The action of the request
	 */
	public datasqillTransformationAction getAction() {
		return action;
	}	// getAction

}	// class datasqillTransformationRequest
