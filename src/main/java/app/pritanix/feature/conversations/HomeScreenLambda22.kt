/*
 * Handles a FAB press in priority order: post a sendable draft while collapsed, else call onClick
 * when key is set, else toggle the expanded state.
 */
package app.pritanix.feature.conversations

import app.pritanix.data.repository.NewNotePosterImplPost2
import kotlinx.coroutines.launch
import kotlin.Unit

class HomeScreenLambda22(
    val draft: HomeChatDraft,
    val scope: kotlinx.coroutines.CoroutineScope,
    val key: kotlin.String?,
    val onClick: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val expandedState: androidx.compose.runtime.MutableState<kotlin.Boolean>,
    val emojiRepo: androidx.emoji2.text.MetadataRepo,
    val keyboard: androidx.compose.ui.platform.SoftwareKeyboardController?,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        when {
            // A sendable draft is posted; without a note id nothing happens.
            draft.sendable && !expandedState.value -> draft.noteId?.let { noteId ->
                scope.launch(block = NewNotePosterImplPost2(emojiRepo, noteId, draft.text, draft, keyboard, null, 12))
            }
            // This branch is reached only when the draft is not sendable or the FAB is expanded; a
            // sendable draft without a note id stops above instead of falling through.
            key != null -> onClick.invoke()
            else -> expandedState.value = !expandedState.value
        }
    }
}
