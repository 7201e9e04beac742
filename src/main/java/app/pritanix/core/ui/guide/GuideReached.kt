package app.pritanix.core.ui.guide

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import app.pritanix.domain.guide.Guide
import kotlinx.coroutines.awaitCancellation

/** The host guides are reported to; this default applies wherever no GuideHost is provided. */
val LocalGuideHost = staticCompositionLocalOf<GuideHost> { NoOpGuideHost() }

/**
 * Reports that the user has reached [guide]'s moment to the current [GuideHost], for as long as
 * this stays in the composition.
 */
@Composable
fun GuideReached(guide: Guide) {
    val host = LocalGuideHost.current
    // Keyed on guide and host: a change to either cancels the running effect and reports the moment
    // again. It is not reported on every recomposition.
    LaunchedEffect(guide, host) {
        val leave = host.reached(guide)
        try {
            awaitCancellation()
        } finally {
            leave()
        }
    }
}
