package app.pritanix.feature.live

import java.util.concurrent.ConcurrentHashMap

/**
 * The goodbyes said in each session window: session id to device id to the time of that device's
 * latest goodbye.
 */
internal class WindowGoodbyes {
    val base = ConcurrentHashMap<String, ConcurrentHashMap<String, Long>>()

    /** Whether [deviceId] has said goodbye in the window [sessionId]. */
    fun saidIn(sessionId: String, deviceId: String): Boolean = base[sessionId]?.containsKey(deviceId) == true

    /** Drops the goodbye of [deviceId] in [sessionId], as when it starts a new call there. */
    fun forget(sessionId: String, deviceId: String) {
        base[sessionId]?.remove(deviceId)
    }
}
