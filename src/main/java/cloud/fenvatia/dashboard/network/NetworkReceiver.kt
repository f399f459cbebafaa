/*
 * Tracks device connectivity from broadcasts and passes the result to a set of registered
 * listeners. Each broadcast that carries extras recomputes connected from the active network,
 * forced to false while networkDisabled is set, and then notifies every listener. A listener added
 * later is told the last known state at once. Before the first broadcast connected is null, so
 * nothing is sent.
 */
package cloud.fenvatia.dashboard.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import core.android.common.network.NetworkStateListener

/**
 * Receiver invoked whenever the connectivity status of the device changes.
 *
 */
class NetworkReceiver : BroadcastReceiver() {
    private var networkDisabled = false

    private val listeners: MutableSet<NetworkStateListener> = HashSet()
    private var connected: Boolean? = null

    private fun notifyListener(listener: NetworkStateListener?) {
        if (connected == null || listener == null) {
            return
        }
        if (connected == true) {
            listener.onNetworkAvailable()
        } else {
            listener.onNetworkUnavailable()
        }
    }

    private fun notifyListeners() {
        for (listener in listeners) {
            notifyListener(listener)
        }
    }

    fun addListener(listener: NetworkStateListener) {
        listeners.add(listener)
        notifyListener(listener)
    }

    fun removeListener(listener: NetworkStateListener) {
        listeners.remove(listener)
    }

    fun setNetworkDisabled(disabled: Boolean) {
        networkDisabled = disabled
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null || intent.extras == null) {
            return
        }
        val manager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        // Disabling does not notify by itself; the forced false reaches listeners only with the
        // next broadcast.
        connected = if (!networkDisabled) {
            info != null && info.state == NetworkInfo.State.CONNECTED
        } else {
            false
        }
        notifyListeners()
    }
}
