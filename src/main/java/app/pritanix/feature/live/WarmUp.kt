package app.pritanix.feature.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Builds a peer connection ahead of time and, when [withSpare] is set, a spare one too.
 * Failures are ignored.
 */
internal suspend fun LiveSessionController.warmUpPeer(withSpare: Boolean) {
    // Any failure from either build is caught here and never reaches the caller.
    runCatching {
        peerFactory()
        if (withSpare) buildSpare()
    }
}

/**
 * Checks once a second and stops the eager link as soon as the app leaves the foreground.
 */
internal suspend fun LiveSessionController.watchEagerLink(scope: CoroutineScope) {
    while (scope.isActive) {
        // The wait comes first, so the first foreground check runs one second after start.
        delay(1000L)
        if (!foreground.isForeground()) {
            log("the eager link ends with the app")
            stop()
            return
        }
    }
}
