package app.pritanix.core.feedback

import androidx.compose.runtime.staticCompositionLocalOf
import app.pritanix.domain.feedback.Feedback
import app.pritanix.domain.feedback.NoFeedback

/**
 * The [Feedback] screens play their cues through; [NoFeedback] until one is provided. A static
 * local: providing a new value recomposes the whole provided subtree.
 */
val LocalFeedback = staticCompositionLocalOf<Feedback> { NoFeedback.INSTANCE }
