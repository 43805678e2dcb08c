/*
 * A single static check built on the active network info from ConnectivityManager.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network at all.
 */
public class ConnectivityCheck {

    public static boolean isOffline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like a missing network, so the method answers
        // true (offline) instead of failing.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network == null || !network.isConnected();
    }
}
