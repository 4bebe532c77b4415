/*
 * Stand-in for the scheduler host's module interface, which cannot be had: only what the module calls.
 */
package de.softquadrat.datasqill.modules;

/**
 * A module that the host hands its transformation requests to.
 */
public interface datasqillProgram {

	/**
	 * Handles one request of the host.
	 * @param request The request
	 * @return The answer to the host
	 * @throws Exception In case of an error
	 */
	datasqillTransformationAnswer execute(datasqillTransformationRequest request) throws Exception;

}	// interface datasqillProgram
