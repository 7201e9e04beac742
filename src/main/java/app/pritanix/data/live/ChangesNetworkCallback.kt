/*
 * Updates a shared tracker of available networks and its current one, and sends a NetworkChange
 * only when the current network is first set or is lost and replaced.
 */
package app.pritanix.data.live

import android.net.ConnectivityManager
import android.net.Network
import app.pritanix.domain.live.NetworkChange
import kotlinx.coroutines.channels.ProducerScope

internal class ChangesNetworkCallback(
  private val tracker: NetworkTracker<Network>,
  private val producer: ProducerScope<NetworkChange>,
) : ConnectivityManager.NetworkCallback() {
  override fun onAvailable(network: Network) {
    tracker.available.add(network)
    // Only the first available network becomes the current one.
    val change = if (tracker.current != null) {
      null
    } else {
      tracker.current = network
      NetworkTrackerChange(network)
    }
    // trySend drops the value instead of suspending if the flow is closed or its buffer is full.
    if (change != null) producer.trySend(NetworkChange(change.current != null))
  }

  override fun onLost(network: Network) {
    tracker.available.remove(network)
    // Losing the current network falls back to any other available one.
    val change = if (tracker.current != network) {
      null
    } else {
      // Takes the first remaining network, or null when none remain, which is reported as
      // NetworkChange(false).
      val next = tracker.available.firstOrNull()
      tracker.current = next
      NetworkTrackerChange(next)
    }
    if (change != null) producer.trySend(NetworkChange(change.current != null))
  }
}
