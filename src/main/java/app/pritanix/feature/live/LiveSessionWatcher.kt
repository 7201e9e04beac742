package app.pritanix.feature.live


/** Runs one of the session's watch jobs, chosen by [kind]. */
internal class LiveSessionWatcher(private val owner: LiveSessionController, private val kind: Byte) {
    suspend fun run() {
        when (kind.toInt()) {
            // Collecting suspends for as long as the flow runs, so run() returns only when the
            // flow completes.
            0 -> owner.watchNetworkChanges()
            1 -> owner.watchEndedNotes()
            2 -> owner.watchForeground()
            // Kinds 3 and above return after one received value.
            3 -> {
                // Waits for one kick; the received value is not used.
                @Suppress("UNUSED_VARIABLE")
                val wake = owner.roomKick.receive()
            }
            else -> {
                // Waits for one wake-up; the received value is not used.
                @Suppress("UNUSED_VARIABLE")
                val nudge = owner.wake.receive()
            }
        }
    }
}
