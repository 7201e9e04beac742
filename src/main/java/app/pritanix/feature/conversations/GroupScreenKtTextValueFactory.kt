package app.pritanix.feature.conversations

import androidx.compose.runtime.Updater
import androidx.navigation.NavDeepLink
import app.pritanix.core.ui.nibi.OpeningPicture

/**
 * Builds a value from a single string: [kind] 0 wraps it in a mutable state, 1 turns it into a
 * deep link, any other value returns the pending opening-picture handoff for that note id.
 */
class GroupScreenKtTextValueFactory(private val text: String, private val kind: Byte) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind.toInt()) {
            0 -> Updater.`mutableStateOf$default`(text)
            1 -> NavDeepLink(text)
            else -> {
                val handoffState = OpeningPicture.handoffState
                // A handoff is returned only when its note id equals the text. A missing handoff
                // or one for another note gives null.
                if (handoffState == null || handoffState.noteId != text) null else handoffState
            }
        }
    }
}
