/*
 * Supplies a new NetworkReceiver as a function object, used to initialize a lazy property.
 */
package cloud.fenvatia.dashboard.app

import cloud.fenvatia.dashboard.network.NetworkReceiver

object NetworkReceiverFactory: () -> NetworkReceiver {

    override fun invoke(): NetworkReceiver {
        return NetworkReceiver()
    }
}
