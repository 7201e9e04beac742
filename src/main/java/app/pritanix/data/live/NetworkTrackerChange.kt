/*
 * Carries the tracker's new current value, where null means none remains.
 */
package app.pritanix.data.live

internal data class NetworkTrackerChange<T>(
  val current: T?,
) {
  override fun toString(): String = "Change(current=$current)"
}
