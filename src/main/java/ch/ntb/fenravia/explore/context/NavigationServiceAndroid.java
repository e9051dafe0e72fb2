package ch.ntb.fenravia.explore.context;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ch.ntb.fenravia.base.logging.FenraviaLog;

/**
 * The Android service that keeps the navigation running, also while the navigation screen is not
 * showing. AppContext starts and stops it; it runs the NavigationService of AppContext from the
 * start command until it is destroyed.
 */
public class NavigationServiceAndroid extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		FenraviaLog.i("NavigationService onCreate", "");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start command, so a repeated start calls startService again on the same
		// NavigationService.
		AppContext.instance().getNavigationService().startService(this);
		// Not restarted by the system after the process was killed: the route would be gone.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		FenraviaLog.i("NavigationService onDestroy", "");
		// Pairs with startService in onStartCommand and runs before super.onDestroy.
		AppContext.instance().getNavigationService().stopService();
		super.onDestroy();
	}

	/**
	 * Started only, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
