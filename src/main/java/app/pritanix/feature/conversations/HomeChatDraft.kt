package app.pritanix.feature.conversations

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.pritanix.domain.comment.CommentRejection

import java.text.BreakIterator

import kotlin.text.Charsets

/**
 * The Home quick-reply composer, kept in its own snapshot holder so that
 * editing the draft only recomposes what reads it.
 */
internal class HomeChatDraft {
    var noteId by mutableStateOf<String?>(null)
    var text by mutableStateOf("")

    /**
     * Cheap O(draft) gate: blank, over the 8 KiB byte cap, or more than 280
     * grapheme clusters can never send.
     */
    val sendable: Boolean
        get() {
            // A draft with no target note is never sendable.
            if (noteId == null) return false
            val value = text
            val rejection = when {
                value.isBlank() -> CommentRejection.BLANK
                // The byte cap is checked before graphemes, so an oversized draft skips the
                // boundary scan. Example: "e" plus a combining accent is 3 UTF-8 bytes but 1
                // grapheme.
                value.toByteArray(Charsets.UTF_8).size > 8192 -> CommentRejection.TOO_LONG
                graphemeCount(value) > 280 -> CommentRejection.TOO_LONG
                else -> null
            }
            return rejection == null
        }

    private fun graphemeCount(value: String): Int {
        val boundary = BreakIterator.getCharacterInstance()
        boundary.setText(value)
        var count = 0
        // Each boundary after the start ends one cluster, so "ab" counts 2 and an empty string
        // counts 0.
        while (boundary.next() != BreakIterator.DONE) {
            count++
        }
        return count
    }
}
