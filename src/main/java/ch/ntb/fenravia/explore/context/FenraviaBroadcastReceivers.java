/*
 * Reacts to system broadcasts about location providers and Bluetooth by re-evaluating app state.
 * Each receiver ignores its intent and calls a static check that can also be called directly:
 * checkBluetooth refreshes the stored Bluetooth state and asks the app master to start or stop
 * beacon scanning, and checkGps maps the GPS provider's state onto the app's GPS status.
 */
package ch.ntb.fenravia.explore.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import ch.ntb.fenravia.base.logging.FenraviaLog;

public class FenraviaBroadcastReceivers {
	
	/// conntains the methods that are triggert by the BroadcastReceivers
	
	
	public static class LocationManagerBroadcastReceiver extends
			BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			checkGps();
		}
	}
	public static class BluetoothBroadcastReceiver extends
	BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			checkBluetooth();
		}
	}
	
	public static void checkBluetooth(){
		// only if  permission is set
		if(AppContext.instance().getAppState().isBluetoothPermissionInManifest()){ 
			
			AppContext appContext = AppContext.instance();
			AppState appState = appContext.getAppState();
			// Refreshes the stored state before the next line reads it.
			appState.checkBluetoothEnabledOnDevice();
			// only if bluetooth on device is enabled and beacon in preferences is set
			if(appState.isBluetoothEnabledOnDevice() && appContext.getPreferences().isBeaconEnabled()){
				//  starts BeaconManager
				appContext.getAppMaster().manageStartBeacon();
			}
			else{
				// Any other combination stops scanning; without the manifest permission neither
				// call is made.
				appContext.getAppMaster().manageStopBeacon();
			}
		}
			
	}

	public static void checkGps(){
		AppContext appContext = AppContext.instance(); 
		LocationManager locationManager = (LocationManager)appContext.getAndroidContext().getSystemService(Context.LOCATION_SERVICE);
		AppState appState = appContext.getAppState();
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER ))
		{
				FenraviaLog.i("GPS turned on","");
				// A running GPS keeps its status; only one that is not running is marked ready.
				if(!appState.isGpsRunning()){
					appState.setGpsStatus(AppState.GPSStatus.READY);
				}
		}
		else
		{
				FenraviaLog.i("GPS turned off","");
				appState.setGpsStatus(AppState.GPSStatus.TURNEDOFF);
		}
	}
}
