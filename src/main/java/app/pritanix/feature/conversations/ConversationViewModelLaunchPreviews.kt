/*
 * Fans out preview loading with one coroutine per note in list order, each tagged with the
 * caller's generation; the launches are not awaited.
 */
package app.pritanix.feature.conversations

import app.pritanix.domain.note.Note

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches one preview load per note in [scope].
 */
internal fun ConversationViewModel.launchPreviews(scope: CoroutineScope, ordered: List<Note>, generation: Long) {
    for (listed in ordered) scope.launch { loadPreviewForNote(generation, listed) }
}

/**
 * Same fan-out, routed to loadPreviewFromSecondary instead.
 */
internal fun ConversationViewModel.launchPreviewsSecondary(scope: CoroutineScope, ordered: List<Note>, generation: Long) {
    for (listed in ordered) scope.launch { loadPreviewFromSecondary(generation, listed) }
}
