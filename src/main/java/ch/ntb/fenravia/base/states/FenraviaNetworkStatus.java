package ch.ntb.fenravia.base.states;

/*
 * Network status bit flags
 */
public class FenraviaNetworkStatus
{
	/**
	 * The values are bit flags and can be OR-ed; for example 2|8 means wifi connected while
	 * redirecting.
	 */
	public static int NS_UNDEFINED = 0;

	public static int NS_NOT_CONNECTED = 1;

	public static int NS_WIFI_CONNECTED = 2;

	public static int NS_MOBILE_CONNECTED = 4;

	public static int NS_ISREDIRECTING = 8;

	/**
	 * Evaluate the values of two networkstati
	 * 
	 * @param givenNetworkstatus
	 *            given networkstatus
	 * @param networkstatusToCheck
	 *            networkstatus to check
	 * @return true if bits of networkstatusToCheck are set in givenNetworkstatus
	 */
	public static boolean HasNetworkStatus(long givenNetworkstatus,
			long networkstatusToCheck) {
		return ((givenNetworkstatus & networkstatusToCheck) == networkstatusToCheck);
	}

}
