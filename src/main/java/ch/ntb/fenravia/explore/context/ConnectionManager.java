/*
 * Tracks the device's network connectivity and writes it into the app state as a bit flag. A
 * broadcast receiver reacts to connectivity changes, and each change publishes the connection type
 * at once. When connected, a background task then checks whether the remote base URL redirects and
 * republishes the flag with the redirect bit added. A generation counter shared by both paths
 * stops a slow check from overwriting a status published after it started.
 */
package ch.ntb.fenravia.explore.context;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.states.FenraviaNetworkStatus;

public class ConnectionManager {

	private NetworkReceiver receiver;

	/**
	 * Raised on every publication; it is read and written only inside the synchronized methods.
	 */
	private int statusGeneration;
	
	public void startConnectivity() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);    
		receiver = new NetworkReceiver();
		AppContext.instance().getAndroidContext().registerReceiver(receiver, filter);
		updateNetworkStatus();
	}
	
	public void stopConnectivity() {
		// Calling stop before start, or calling it twice, does nothing, because the receiver is
		// null then.
		if (receiver != null) {
			AppContext.instance().getAndroidContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
	public void updateNetworkStatus() {
		ConnectivityManager connMgr = (ConnectivityManager) AppContext.instance().getAndroidContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		updateNetworkStatusInternal(connMgr);
	}
		
	// Checks the network connection and updates the network status of the app state accordingly.
	private void updateNetworkStatusInternal(ConnectivityManager connMgr) {
		if (connMgr != null) {
			boolean connected = false;
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				connected = true;
			}
			// Connection types are ORed into the flag. A connected network of any other type
			// leaves the flag at 0, which is still published.
			long detectedFlag = 0L;
			if (connected) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					detectedFlag = detectedFlag | FenraviaNetworkStatus.NS_WIFI_CONNECTED;
				}
				if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					detectedFlag = detectedFlag | FenraviaNetworkStatus.NS_MOBILE_CONNECTED;
				}
				
				// The redirection check involves network traffic, so it runs in a background task.
				int generation = publishStatus(detectedFlag);
				
				// The task keeps the generation of the status just published, so its later result
				// is applied only while that status is still the newest.
				new SetFlagAndCheckRedirectionTask(generation).execute(detectedFlag);
			} else {
				publishStatus(FenraviaNetworkStatus.NS_NOT_CONNECTED);
			}

		}
		
	}
	
	/**
	 * For example, wifi publishes generation 1 and starts a check, then a disconnect publishes
	 * generation 2. When the check finishes with generation 1, its result is dropped.
	 */
	private synchronized int publishStatus(long flag) {
		statusGeneration++;
		AppContext.instance().getAppState().setNetworkStatus(flag);
		return statusGeneration;
	}

	private synchronized void publishStatusIfCurrent(int generation, long flag) {
		if (generation == statusGeneration) {
			AppContext.instance().getAppState().setNetworkStatus(flag);
		}
	}

	private class NetworkReceiver extends BroadcastReceiver {
		@Override
	   	public void onReceive(Context context, Intent intent) {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			updateNetworkStatusInternal(connMgr);
		}
	}
	private class SetFlagAndCheckRedirectionTask extends AsyncTask<Long, Integer, Long> {

		private final int generation;

		SetFlagAndCheckRedirectionTask(int generation) {
			this.generation = generation;
		}

		@Override
		protected Long doInBackground(Long... detectedFlags) {
			// execute is called with exactly one flag, so only the first element is used.
			long detectedFlag = detectedFlags[0];
			
			String url = AppContext.instance().getPathProvider().getRemoteBaseURL();
			// Either branch republishes the flag, adding NS_ISREDIRECTING when the URL redirects,
			// and it does so from the background thread.
			if (RestClient.isRedirecing(url)) {
				FenraviaLog.i("url: %s is redirecting", url);
				detectedFlag = detectedFlag | FenraviaNetworkStatus.NS_ISREDIRECTING;
				publishStatusIfCurrent(generation, detectedFlag);
			} else {
				FenraviaLog.i("url: %s is NOT redirecting", url);
				publishStatusIfCurrent(generation, detectedFlag);
			}
			return null;
		}
		
	}
	
}
