package ch.ntb.fenravia.explore.context;

/**
 * An activity that states its own ActivityOption. AppMaster asks it for the option on resume, on
 * permission checks and on GPS status changes instead of looking the activity class up in its
 * static map.
 */
public interface IFenraviaActivity {

	/**
	 * Asked again on every resume, permission check and GPS status change.
	 */
	ActivityOption getActivityOption();
}
