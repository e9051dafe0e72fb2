/*
 * Shows a long toast with the no-GPS error text from the resource provider, using the app-wide
 * Android context held by AppContext.
 */
package ch.ntb.fenravia.explore.context;

import android.widget.Toast;

public class FenraviaDialog {
	
	
	public static void showDeviceHasNoGpsToast(){
		 CharSequence text = AppContext.instance().getResourceProvider().getStringR("noGpsListenerOnDeviceErrorToastText");
		 int duration = Toast.LENGTH_LONG;

		 Toast toast = Toast.makeText(AppContext.instance().getAndroidContext(), text, duration);
		 toast.show();
	}

}
