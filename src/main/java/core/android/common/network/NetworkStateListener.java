/*
 * Callbacks through which a network receiver reports the device going online or offline.
 */
package core.android.common.network;

/**
 * Told by NetworkReceiver whether the device is online after each connectivity broadcast.
 */
public interface NetworkStateListener {
    void onNetworkAvailable();

    void onNetworkUnavailable();
}
