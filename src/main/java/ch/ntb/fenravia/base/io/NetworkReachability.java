package ch.ntb.fenravia.base.io;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ch.ntb.fenravia.explore.context.AppContext;

/**
 * Tells whether the device has a network connection right now. RestClient asks it before every
 * request.
 */
public class NetworkReachability {

    private static NetworkReachability instance;

    /**
     * Synchronized, so threads that ask at the same time share one instance.
     */
    public static synchronized NetworkReachability instance() {
        if (instance == null) {
            instance = new NetworkReachability();
        }
        return instance;
    }

    /**
     * Reads the active network of the device through the ConnectivityManager of the application
     * context.
     *
     * @return true if there is an active network and it is connected
     */
    public boolean isConnected() {
        // The context is read on every call, so each answer reflects the network state at that
        // moment.
        Context context = AppContext.instance().getAndroidContext();
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as not connected. With no active network at
        // all, getActiveNetworkInfo gives null.
        return networkInfo != null && networkInfo.isConnected();
    }
}
