/*
 * Stand-in for the scheduler host's action of a request, which cannot be had: only what the module calls.
 */
package de.softquadrat.datasqill.modules;

/**
 * The action of a request: its query and the host that executes it.
 */
public class datasqillTransformationAction {

	/**
	 * The query of the action, may be null.
	 */
	private final String action;
	/**
	 * The ID of the executing host.
	 */
	private final long executingHostId;

	/**
	 * Creates an action.
	 * @param action The query of the action, may be null
	 * @param executingHostId The ID of the executing host
	 */
	public datasqillTransformationAction(String action, long executingHostId) {
		this.action = action;
		this.executingHostId = executingHostId;
	}	// datasqillTransformationAction

	/**
	 * @return The query of the action, may be null
	 */
	public String getAction() {
		return action;
	}	// getAction

	/**
	 * @return The ID of the executing host
	 */
	public long getExecutingHostId() {
		return executingHostId;
	}	// getExecutingHostId

}	// class datasqillTransformationAction
