package app.pritanix.feature.conversations

import android.os.SystemClock

/**
 * The anchor for the card-arrival stagger: the uptime at which the conversation opened, and how
 * many cards have already appeared.
 */
internal class CardArrivals {

    val now: () -> Long = SystemClock::uptimeMillis

    /**
     * Uptime is never negative, so -1 marks not yet opened.
     */
    var openedAt = -1L
    var arrived = 0
}
