package app.pritanix.core.feedback

import androidx.compose.runtime.staticCompositionLocalOf
import app.pritanix.domain.feedback.Feedback
import app.pritanix.domain.feedback.NoFeedback

/**
 * The in-app feedback for the screens below. A static local: nothing reads it selectively, so
 * providing a new value recomposes the whole provided subtree. Without a provider nothing plays.
 */
val LocalFeedback = staticCompositionLocalOf<Feedback> { NoFeedback.INSTANCE }
