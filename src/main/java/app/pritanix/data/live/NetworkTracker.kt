package app.pritanix.data.live

/** The networks a callback has seen come up, and the one currently reported. */
internal class NetworkTracker<T> {
  val available = LinkedHashSet<T>()
  var current: T? = null
}
