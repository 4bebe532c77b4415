/*
 * Stand-in for the scheduler host's statistic entry, which cannot be had: only what the module calls.
 */
package de.softquadrat.datasqill.modules;

/**
 * One named value that a module reports with its answer.
 */
public class datasqillStatistic {

	/**
	 * The name of the value.
	 */
	private final String name;
	/**
	 * The value.
	 */
	private final long value;

	/**
	 * Creates a statistic entry.
	 * @param hostId The ID of the executing host, not kept by the stand-in
	 * @param name The name of the value
	 * @param value The value
	 */
	public datasqillStatistic(long hostId, String name, long value) {
		this.name = name;
		this.value = value;
	}	// datasqillStatistic

	/**
	 * @return The name of the value
	 */
	public String getName() {
		return name;
	}	// getName

	/**
	 * @return The value
	 */
	public long getValue() {
		return value;
	}	// getValue

}	// class datasqillStatistic
