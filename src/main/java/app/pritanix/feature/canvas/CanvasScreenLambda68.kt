/*
 * Packs up to six captured values and a classId into one no-argument function, so a single class
 * can serve as several different callbacks. Each constructor fills arg0 to arg5 in the order its
 * branch reads them and fixes the classId. invoke then casts the slots back and runs the matching
 * branch. The branches close a picker before showing artist tools, run a surface-combination
 * check, refresh a saveable holder, undo a sticker cut step, accept an invitation, and join a
 * group from a preview. Every branch returns Unit except branch 1, which returns the check's
 * result.
 */
package app.pritanix.feature.canvas

import androidx.camera.camera2.adapter.SupportedSurfaceCombination
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableHolder
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.Saver
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.lifecycle.viewModelScope

import app.pritanix.data.repository.NewNotePosterImplPost2
import app.pritanix.domain.group.GroupInvitationPreview
import app.pritanix.domain.invitation.AcceptedInvitation
import app.pritanix.feature.invitations.JoinPreviewUiState
import app.pritanix.feature.invitations.JoinPreviewViewModel
import app.pritanix.feature.invitations.JoinProblem
import app.pritanix.feature.invitations.PreviewViewModel
import app.pritanix.settings.ArtistViewModelBuy2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * All slots are typed Any?, so a slot filled for one branch but read by another fails with a
 * ClassCastException inside invoke.
 */
class CanvasScreenLambda68(
    val arg0: Any?,
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val arg4: Any?,
    val arg5: Any?,
    val classId: Byte,
) : Function0<Any?> {
    /**
     * Reorders the states so branch 3 finds them where it reads them: state3 becomes arg2 (the cut
     * mode), then state, state1 and state2 fill arg3 to arg5 as drafts, base and base reference.
     */
    constructor(mask: StickerMask, model: StickerStudioViewModel, state: MutableState<Any?>, state1: MutableState<Any?>, state2: MutableState<Any?>, state3: MutableState<Any?>) : this(mask, model, state3, state, state1, state2, 3)
    /**
     * Moves the model and invitation ahead of the two states, so branch 4 finds the scope in arg0,
     * the model in arg1, the invitation in arg2, the flags in arg3 and arg4, and the callback in
     * arg5.
     */
    constructor(scope: CoroutineScope, state: MutableState<Any?>, state1: MutableState<Any?>, model: PreviewViewModel, invitation: AcceptedInvitation, function: Function1<Any?, Any?>) : this(scope, model, invitation, state, state1, function, 4)

    /**
     * Any classId outside 0 to 4 falls through to the group-join branch.
     */
    override fun invoke(): Any? = when (classId.toInt()) {
        0 -> {
            // The picker is closed before the artist tools are shown.
            CutAlign.closePicker(
                arg1 as FocusRequester, arg2 as SoftwareKeyboardController,
                arg3 as MutableState<Any?>, arg4 as MutableState<Any?>, arg5 as MutableState<Any?>,
            )
            (arg0 as CanvasViewModel).showArtistTools()
            Unit
        }
        1 -> {
            (arg0 as SupportedSurfaceCombination).checkSupported(
                arg1 as androidx.camera.camera2.adapter.SupportedSurfaceCombination.FeatureSettings,
                arg2 as ArrayList<*>, arg3 as LinkedHashMap<*, *>, arg4 as List<*>, arg5 as ArrayList<*>,
            )
        }
        2 -> {
            val holder = arg0 as SaveableHolder
            val next = arg1 as Saver<Any?, Any>
            val nextRegistry = arg2 as SaveableStateRegistry
            val nextKey = arg3 as String
            val nextInputs = arg5 as Array<Any?>
            val registryChanged = if (holder.registry !== nextRegistry) {
                holder.registry = nextRegistry
                true
            } else {
                false
            }
            // When the key is unchanged, keyChanged takes the registry result, so a change to
            // either the key or the registry triggers re-registration below.
            val keyChanged = if (holder.key != nextKey) {
                holder.key = nextKey
                true
            } else {
                registryChanged
            }
            // All fields are written before any re-registration, so register sees the new
            // registry, key, saver, value and inputs.
            holder.saver = next
            holder.value = arg4
            holder.inputs = nextInputs
            val entry = holder.entry
            // Nothing is re-registered when no entry exists yet or nothing changed. Otherwise the
            // old entry is unregistered first, so the holder never stays registered twice.
            if (entry != null && keyChanged) {
                entry.unregister()
                holder.entry = null
                holder.register()
            }
            Unit
        }
        3 -> {
            val mask = arg0 as StickerMask
            val model = arg1 as StickerStudioViewModel
            val draft = arg3 as MutableState<Any?>
            val base = arg4 as MutableState<Any?>
            val baseRef = arg5 as MutableState<Any?>
            val mode = arg2 as MutableState<Any?>
            if ((draft.value as List<*>).isEmpty()) {
                // No drafts left: drop the outline and restore the last saved mask step.
                mask.outlineBase = null
                // The version rises even when there is no checkpoint to restore.
                mask.version += 1
                if (mask.history.isNotEmpty()) {
                    val checkpoint = mask.history.removeLast()
                    mask.mask = checkpoint.mask
                    mask.picked = checkpoint.picked
                }
                base.value = null
                baseRef.value = null
                model.changed()
            } else {
                // Pop the last draft and rebuild the cut from it.
                base.value = (draft.value as List<*>).last() as CutDraft
                mode.value = ((draft.value as List<*>).last() as CutDraft).kind
                draft.value = (draft.value as List<*>).dropLast(1)
                cutToDraft(mask, model, base, draft)
            }
            Unit
        }
        4 -> {
            val scope = arg0 as CoroutineScope
            val state = arg3 as MutableState<Any?>
            val state1 = arg4 as MutableState<Any?>
            val model = arg1 as PreviewViewModel
            val invitation = arg2 as AcceptedInvitation
            val function = arg5 as Function1<Any?, Any?>
            // Both flags are set before the launch, and both states go to the coroutine so it can
            // change them later.
            state.value = true
            state1.value = false
            scope.launch(block = NewNotePosterImplPost2(model, invitation, function, state, state1, null, 13))
            Unit
        }
        else -> {
            val preview = arg0 as GroupInvitationPreview
            val openConversation = arg1 as Function1<Any?, Any?>
            val problem = arg2 as JoinProblem?
            val showProblem = arg3 as Function0<Any?>
            val model = arg4 as JoinPreviewViewModel
            val code = arg5 as String
            // Existing membership wins over a known problem, and a problem wins over starting a
            // join.
            if (preview.alreadyMember) {
                openConversation(preview.conversationId)
            } else if (problem != null) {
                showProblem()
            } else {
                val uiState = model._uiState
                val current: JoinPreviewUiState = uiState.value
                // Start joining only when no join is running, finished or blocked.
                if (!current.joining && current.joinedConversationId == null && current.blockedBy == null) {
                    // Clearing the error and setting joining happen in one update, so a repeated
                    // call sees joining and starts no second join.
                    uiState.update { it.copy(error = null, joining = true) }
                    model.viewModelScope.launch(block = ArtistViewModelBuy2(model, code, null, 1))
                }
            }
            Unit
        }
    }

}
