package ch.ntb.fenravia.infosnow;

/**
 * Provides the current Resort for Live-View or other view where a current
 * Resort is required.
 * 
 * 
 */
public class InfoSnowContext {
	private static InfoSnowContext context;

	private InfoSnowApiProvider.InfoSnowResort currentResort;

	/**
	 * @return Instance of InfoSnowContext
	 */
	public static InfoSnowContext instance() {
		if (context == null) {
			context = new InfoSnowContext();
		}

		return context;
	}

	/**
	 * Set the current Resort for all locations that use this.
	 * 
	 * @param resort
	 *            The current Resort to use in all other parts
	 */
	public void setCurrentResort(InfoSnowApiProvider.InfoSnowResort resort) {
		this.currentResort = resort;
	}

	/**
	 * Get the current Resort.
	 * 
	 * @return The current Resort.
	 */
	public InfoSnowApiProvider.InfoSnowResort getCurrentResort() {
		// The value is null until setCurrentResort has been called.
		return this.currentResort;
	}
}
