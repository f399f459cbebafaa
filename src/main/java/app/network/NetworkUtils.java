/*
 * Tells whether the device has a connected network by asking ConnectivityManager for the active
 * network. isConnected is just getConnectionType compared against -1, and the single INSTANCE
 * holds no state.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    public static final NetworkUtils INSTANCE = new NetworkUtils();

    private NetworkUtils() {
    }

    public final boolean isConnected(Context context) {
        return getConnectionType(context) != -1;
    }

    /**
     * Returns the type of the active network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...), or
     * -1 when there is no connected network.
     */
    public final int getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected also gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
