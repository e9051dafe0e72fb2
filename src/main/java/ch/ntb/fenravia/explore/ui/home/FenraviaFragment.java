package ch.ntb.fenravia.explore.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Basic FenraviaFragment-classes should be derived from this class, 
 * we store the associated adapter with the id 
 * in the arguments
 *
 */
public class FenraviaFragment extends Fragment {

	/**
	 * Argument key under which the owning adapter's id is stored.
	 */
	public static final String ADAPTER_ID = "adapterId";
	
	public FenraviaFragment() {}

	public int getAdapterId() {
		Bundle args = this.getArguments();
		// Returns 0 when the key is absent; the arguments bundle itself must have been set.
		return args.getInt(FenraviaFragment.ADAPTER_ID, 0);
	}
}
