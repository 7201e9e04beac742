/*
 * Exposes default-network availability as a cold flow. Each collector registers its own tracker
 * and callback, which push NetworkChange values into the flow, and the callback is unregistered
 * when collection ends.
 */
package app.pritanix.data.live

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import app.pritanix.domain.live.NetworkChange
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class AndroidNetworkChanges @Inject constructor(
  @ApplicationContext private val context: Context,
) {
  val changes = callbackFlow<NetworkChange> {
    val connectivity = context.getSystemService(
      Context.CONNECTIVITY_SERVICE
    ) as ConnectivityManager
    val tracker = NetworkTracker<Network>()

    val callback = ChangesNetworkCallback(tracker, producer = this)

    connectivity.registerDefaultNetworkCallback(callback)

    // awaitClose holds the producer open until cancellation, then removes the callback so it stops
    // sending.
    awaitClose {
      connectivity.unregisterNetworkCallback(callback)
    }
  }
}
