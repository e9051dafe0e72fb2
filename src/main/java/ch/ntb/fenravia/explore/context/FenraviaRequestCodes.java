package ch.ntb.fenravia.explore.context;

/**
 * List of Request-Codes for intent calls that need a return value
 * 
 * since these values do not change, these are fixed constants
 * 
 * 
 */
public final class  FenraviaRequestCodes {

	/**
	 * Must stay distinct from any other request code the app uses, so results can be matched to
	 * their request.
	 */
	public static final int REQUEST_CHECK_SETTINGS = 1;
	
}
