/*
 * Runs one of six no-argument actions, chosen by classId, using a captured Boolean flag and three
 * captured objects. invoke casts subject, target and holder to the types that its branch expects,
 * so a caller must pair each classId with matching objects, or the casts throw. The secondary
 * constructors only reorder their arguments into the primary one; the first of them always sets
 * classId 4. Case 4 returns either a Pulled value or null, and every other case returns Unit.
 */
package app.pritanix.guide

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.pager.DefaultPagerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.lifecycle.viewModelScope
import androidx.room.`RoomDatabase$performClear$1$1`

import app.pritanix.data.push.LiveInviteCoordinator1
import app.pritanix.domain.billing.ArtistGates
import app.pritanix.domain.drawing.ColourPalette
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback
import app.pritanix.domain.note.NewNotePost
import app.pritanix.domain.photo.CameraFilter
import app.pritanix.feature.conversations.ConversationUiState
import app.pritanix.feature.conversations.ConversationViewModel
import app.pritanix.feature.conversations.InProgress
import app.pritanix.feature.conversations.Pulled
import app.pritanix.feature.widget.WidgetEntryUiState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shared no-argument callback; [classId] selects which of the captured actions runs.
 */
class GuideCardKtExternalSyntheticLambda11(
    val flag: Boolean,
    val subject: Any?,
    val target: Any?,
    val holder: Any?,
    val classId: Byte,
) : Function0<Any?> {

    /**
     * Puts the animatable into subject and the layer into target, so that case 4 can read them
     * back.
     */
    constructor(animatable: Animatable<*, *>, layer: GraphicsLayer, flag: Boolean, holder: MutableState<*>) :
        this(flag, animatable, layer, holder, 4.toByte())

    constructor(subject: Any?, flag: Boolean, target: Any?, holder: MutableState<*>, classId: Byte) :
        this(flag, subject, target, holder, classId)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (classId.toInt()) {
            // When flag is true, only onFinish runs. Otherwise a coroutine built from the pager
            // state is launched in the given scope.
            0 -> {
                val onFinish = subject as Function0<*>
                val scope = target as CoroutineScope
                val pagerState = holder as DefaultPagerState
                if (flag) {
                    onFinish.invoke()
                } else {
                    scope.launch(block = LiveInviteCoordinator1(pagerState, null, 22.toByte()))
                }
                return Unit
            }
            1 -> {
                val onPick = subject as Function1<Any?, Any?>
                val id = (target as ColourPalette).id
                val onSelect = holder as Function1<Any?, Any?>
                // The same palette id always goes to onSelect, and also goes to onPick first when
                // flag is true.
                if (flag) {
                    onPick.invoke(id)
                }
                onSelect.invoke(id)
                return Unit
            }
            2 -> {
                val filter = subject as CameraFilter
                val onFilter = target as Function1<Any?, Any?>
                val feedback = holder as MutableState<*>
                // The feedback cue plays only when ArtistGates allows this filter for the flag.
                // The filter is passed to onFilter in either case.
                if (ArtistGates.cameraFilterAllowed(filter, flag)) {
                    (feedback.value as Feedback).play(Cue.TOOL_CHOSEN)
                }
                onFilter.invoke(filter)
                return Unit
            }
            3 -> {
                val progress = subject as InProgress
                val viewModel = target as ConversationViewModel
                val uiState = holder as MutableState<*>
                // A retry is considered only when nothing is posting, the conversation is not in
                // selecting mode, and flag is false.
                if (!progress.posting && !(uiState.value as ConversationUiState).selecting && !flag) {
                    val conversationId = viewModel.conversationId
                    val draftKey = "draft:$conversationId"
                    // Retry only a draft whose last post attempt failed
                    if ((viewModel.newNotes.attempts.value as Map<*, *>)[draftKey] is NewNotePost.Failed) {
                        // The coroutine is launched in viewModelScope, so it is cancelled when the
                        // view model is cleared.
                        viewModel.viewModelScope.launch(
                            block = `RoomDatabase$performClear$1$1`(viewModel, draftKey, null, 29.toByte())
                        )
                    }
                }
                return Unit
            }
            4 -> {
                val animatable = subject as Animatable<*, *>
                val layer = target as GraphicsLayer
                val bounds = holder as MutableState<*>
                var pulled: Pulled? = null
                // At an animation value of exactly zero, the layer is left untouched and null is
                // returned.
                if ((animatable.value as Number).toFloat() != 0.0f) {
                    // With flag true, the layer is dimmed to 0.45 alpha; otherwise it is fully
                    // opaque.
                    layer.alpha = if (flag) 0.45f else 1.0f
                    val left = (bounds.value as Rect).left
                    val top = (bounds.value as Rect).top
                    // The pulled position keeps the left edge of the bounds and moves down by the
                    // animation value. For example, top 120 and value 30 give y 150.
                    val y = (animatable.value as Number).toFloat() + top
                    pulled = Pulled(layer, Offset(left, y))
                }
                return pulled
            }
            else -> {
                val state = subject as WidgetEntryUiState
                val onOpenNote = target as Function1<Any?, Any?>
                val dialogShown = holder as MutableState<Any?>
                // With flag true, the only effect is closing the dialog. Otherwise the note opens
                // only when the state has a noteId, and a null id does nothing.
                if (flag) {
                    dialogShown.value = false
                } else {
                    val noteId = state.noteId
                    if (noteId != null) {
                        onOpenNote.invoke(noteId)
                    }
                }
                return Unit
            }
        }
    }
}
