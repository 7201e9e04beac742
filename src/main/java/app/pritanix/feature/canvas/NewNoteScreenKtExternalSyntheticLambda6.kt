/*
 * Holds many small no-argument callbacks in one class. Each instance captures two values, first
 * and second, and classId chooses which branch casts and uses them. Most branches forward second,
 * or one of its ids, to a function held in first, or call a view model method. Several branches
 * update a view model's _uiState through a read, copy and compareAndSet loop that retries until no
 * other write landed in between, and some then launch a coroutine in viewModelScope. Branch 11
 * alone returns a value, a list of visible note ids; the others return Unit.
 */
package app.pritanix.feature.canvas

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.lifecycle.viewModelScope
import app.pritanix.data.push.LiveInviteCoordinator1
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.friend.Friend
import app.pritanix.domain.group.GroupInvitationSummary
import app.pritanix.domain.group.GroupLink
import app.pritanix.domain.home.HomeGridStyle
import app.pritanix.domain.invitation.AcceptedInvitation
import app.pritanix.domain.invitation.Invitation
import app.pritanix.domain.invitation.InvitationPreview
import app.pritanix.domain.invitation.InvitationSummary
import app.pritanix.domain.note.LiveNote
import app.pritanix.feature.conversations.ConversationMenuUiState
import app.pritanix.feature.conversations.ConversationMenuViewModel
import app.pritanix.feature.conversations.ConversationUiState
import app.pritanix.feature.conversations.ConversationViewModel
import app.pritanix.feature.conversations.GroupUiState
import app.pritanix.feature.conversations.GroupViewModel
import app.pritanix.feature.conversations.HomeViewModel
import app.pritanix.feature.conversations.HomeViewModelRefreshPictures152
import app.pritanix.feature.conversations.NewGroupUiState
import app.pritanix.feature.conversations.PictureStroke
import app.pritanix.feature.conversations.PictureWidths
import app.pritanix.feature.invitations.JoinPreviewViewModel
import app.pritanix.feature.invitations.PartneredUiState
import app.pritanix.feature.invitations.PartneredViewModel
import app.pritanix.feature.invitations.PreviewViewModel
import app.pritanix.feature.invitations.share
import app.pritanix.feature.live.LiveDiagnosticUiState
import app.pritanix.feature.live.LiveDiagnosticViewModel
import app.pritanix.feature.widget.WidgetChoice
import app.pritanix.guide.GuideViewModelClose2
import app.pritanix.staging.R
import kotlinx.coroutines.AwaitKt

// Callbacks with two captured values, selected by classId.
@Suppress("UNCHECKED_CAST")
class NewNoteScreenKtExternalSyntheticLambda6(val first: Any?, val second: Any?, val classId: Byte) : Function0<Any?> {

    /**
     * This constructor swaps the order so that first holds the function and second holds the
     * state, which matches the casts in branch 18.
     */
    constructor(state: NewGroupUiState, function: Function1<*, *>) : this(function, state, 18)

    override fun invoke(): Any? {
        val unit = Unit
        when (classId.toInt()) {
            0 -> {
                val function = first as Function1<Any?, Any?>
                val choice = second as NewNoteChoice
                // Starts a note with the paper and style the choice holds at the moment of the
                // call.
                function.invoke(NewNoteStart.Paper(choice.paper, choice.style))
                return unit
            }
            1 -> {
                val model = first as NoteHistoryViewModel
                val function = second as Function0<Any?>
                // The view model is updated before the caller's callback runs.
                model.dismissGif()
                function.invoke()
                return unit
            }
            2 -> {
                val model = first as NoteHistoryViewModel
                (second as MutableState<Any?>).value = false
                val uiState = model._uiState
                // The loop retries whenever another writer changes _uiState between the read and
                // compareAndSet, so no concurrent update is overwritten. The copy mask decides
                // which fields keep their old values.
                while (true) {
                    val value = uiState.value
                    if (uiState.compareAndSet(value,
                            NoteHistoryUiState.`copy$default`(value as NoteHistoryUiState, null, null, false, false, null,
                                false, null, null, null, false, false, false, null, null, null, 0.0f, null, null, false,
                                1048511))) {
                        break
                    }
                }
                return unit
            }
            3 -> {
                (first as Function1<Any?, Any?>).invoke(second as TextFont)
                return unit
            }
            4 -> {
                (first as Function1<Any?, Any?>).invoke(second as FrameStyle)
                return unit
            }
            5 -> {
                (first as Function1<Any?, Any?>).invoke(second as ShapeKind)
                return unit
            }
            6 -> {
                (first as Function1<Any?, Any?>).invoke(second as CutShape)
                return unit
            }
            7 -> {
                val model = first as ConversationViewModel
                (second as MutableState<Any?>).value = false
                val uiState = model._uiState
                // When both lists in the delete plan are empty, the call only clears the captured
                // state.
                val deletePlan = (uiState.value as ConversationUiState).getDeletePlan()
                val forEveryone = deletePlan.forEveryone
                val size = forEveryone.size
                val forMe = deletePlan.forMe
                if (forMe.size + size != 0) {
                    // For example, forEveryone [a, b] and forMe [c] give ids [a, b, c], with a
                    // size sum of 3. A sum of 0 skips this block entirely.
                    val ids = forEveryone + forMe
                    while (true) {
                        val value = uiState.value
                        val state = value as ConversationUiState
                        // The ids are merged into deletingIds before the coroutine starts, so the
                        // state marks them at once. The same copy also resets one set field to
                        // emptySet.
                        val deleting = state.deletingIds + ids
                        if (uiState.compareAndSet(value,
                                ConversationUiState.`copy$default`(state, null, null, null, false, null, null, null,
                                    null, null, null, null, null, null, null, emptySet<String>(), deleting, null,
                                    327647))) {
                            break
                        }
                    }
                    // The coroutine receives the ids, the plan and the model, and it runs in
                    // viewModelScope, so it is cancelled when the view model is cleared.
                    AwaitKt.`launch$default`(model.viewModelScope, null, null,
                        HomeViewModelRefreshPictures152(ids, deletePlan, model, null), 3)
                }
                return unit
            }
            8 -> {
                val model = first as ConversationViewModel
                val menuModel = second as ConversationMenuViewModel
                val uiState = model._uiState
                // The conversation state is rewritten first and the menu state second, each with
                // its own retry loop.
                while (true) {
                    val value = uiState.value
                    if (uiState.compareAndSet(value,
                            ConversationUiState.`copy$default`(value as ConversationUiState, null, null, null, false,
                                null, null, null, null, null, null, null, null, null, null, null, null, null,
                                524255))) {
                        break
                    }
                }
                val menuState = menuModel._uiState
                while (true) {
                    val value = menuState.value
                    if (menuState.compareAndSet(value,
                            ConversationMenuUiState.`copy$default`(value as ConversationMenuUiState, null, null, null,
                                null, null, null, false, null, false, false, null, false, 7167))) {
                        break
                    }
                }
                return unit
            }
            9 -> {
                (first as Function1<Any?, Any?>).invoke((second as LiveNote).noteId)
                return unit
            }
            10 -> {
                val function = first as Function0<Any?>
                val function1 = second as Function0<Any?>
                // The two captured functions run in order, first before second.
                function.invoke()
                function1.invoke()
                return unit
            }
            11 -> {
                val state = first as LazyGridState
                // Builds a set of the current note ids so that each visible key is checked in
                // constant time.
                val notes = ((second as MutableState<*>).value as ConversationUiState).notes
                val noteIds = HashSet<String>()
                for (note in notes) {
                    noteIds.add(note.noteId)
                }
                val visibleKeys = ArrayList<String>()
                for (item in state.layoutInfo.visibleItemsInfo) {
                    val key = item.key
                    // Keys that are not Strings are dropped.
                    val text = if (key is String) key else null
                    if (text != null) {
                        visibleKeys.add(text)
                    }
                }
                val visibleNoteIds = ArrayList<String>()
                // For example, visible keys [header, n1, n3] with notes n1 and n2 give [n1]. The
                // order follows the grid's visible items.
                for (key in visibleKeys) {
                    if (noteIds.contains(key)) {
                        visibleNoteIds.add(key)
                    }
                }
                return visibleNoteIds
            }
            12 -> {
                val currentStroke = first as MutableState<PictureStroke?>
                val strokes = second as SnapshotStateList<PictureStroke>
                val pictureWidths = PictureWidths
                val value = currentStroke.value
                // A stroke is appended only if one is in progress, and the current stroke is
                // cleared in either case.
                if (value != null) {
                    strokes.add(value)
                }
                currentStroke.value = null
                return unit
            }
            13 -> {
                val model = first as GroupViewModel
                (second as MutableState<Any?>).value = null
                val uiState = model._uiState
                // While busy is set, the call only clears the captured state.
                if (!(uiState.value as GroupUiState).busy) {
                    while (true) {
                        val value = uiState.value
                        if (uiState.compareAndSet(value,
                                GroupUiState.`copy$default`(value as GroupUiState, false, null, null, null, null, null,
                                    null, null, true, null, null, null, null, null, null, 64767))) {
                            break
                        }
                    }
                    // The coroutine is launched after the new state is stored, and
                    // LiveInviteCoordinator1 is given the model.
                    AwaitKt.`launch$default`(model.viewModelScope, null, null,
                        LiveInviteCoordinator1(model, null, 16), 3)
                }
                return unit
            }
            14 -> {
                (first as Function1<Any?, Any?>).invoke((second as GroupInvitationSummary).invitationId)
                return unit
            }
            15 -> {
                (first as Function1<Any?, Any?>).invoke(second as HomeGridStyle)
                return unit
            }
            16 -> {
                val model = first as HomeViewModel
                val function = second as Function0<Any?>
                // Uses the same order as branch 1: the view model is updated first, then the
                // callback runs.
                model.dismissStreakRepair()
                function.invoke()
                return unit
            }
            17 -> {
                val context = first as Context
                val url = (second as GroupLink).url
                val intent = Intent("android.intent.action.SEND")
                intent.setType("text/plain")
                intent.putExtra("android.intent.extra.TEXT", url)
                // Opens the system share chooser with the link as plain text, titled by the
                // new_group_clip string.
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.new_group_clip)), null)
                return unit
            }
            18 -> {
                val state = second as NewGroupUiState
                val function = first as Function1<Any?, Any?>
                val conversationId = state.conversationId
                // A missing conversationId makes this callback do nothing.
                if (conversationId != null) {
                    function.invoke(conversationId)
                }
                return unit
            }
            19 -> {
                (first as Function1<Any?, Any?>).invoke(second as AndroidImageBitmap)
                return unit
            }
            20 -> {
                val summary = first as InvitationSummary
                (second as MutableState<Any?>).value = summary.invitationId
                return unit
            }
            21 -> {
                (first as Function1<Any?, Any?>).invoke((second as AcceptedInvitation).peerUserId)
                return unit
            }
            22 -> {
                (first as PreviewViewModel).load(second as String)
                return unit
            }
            23 -> {
                (first as Function1<Any?, Any?>).invoke((second as InvitationPreview).inviterUserId)
                return unit
            }
            24 -> {
                val invitation = first as Invitation?
                val context = second as Context
                // A null invitation shares nothing.
                if (invitation != null) {
                    share(context, invitation.url)
                }
                return unit
            }
            25 -> {
                (first as Function1<Any?, Any?>).invoke((second as Friend).userId)
                return unit
            }
            26 -> {
                (first as JoinPreviewViewModel).load(second as String)
                return unit
            }
            27 -> {
                val model = first as PartneredViewModel
                val text = second as String
                val uiState = model._uiState
                // Nothing happens while opening is set or once a conversationId exists, so
                // repeated calls start at most one open from this state.
                if (!(uiState.value as PartneredUiState).opening
                    && (uiState.value as PartneredUiState).conversationId == null) {
                    while (true) {
                        val value = uiState.value
                        val conversationId = (value as PartneredUiState).conversationId
                        // The new state keeps the current conversationId, sets the second field to
                        // true and sets the third field to false.
                        if (uiState.compareAndSet(value, PartneredUiState(conversationId, true, false))) {
                            break
                        }
                    }
                    // GuideViewModelClose2 receives the model and the text.
                    AwaitKt.`launch$default`(model.viewModelScope, null, null,
                        GuideViewModelClose2(model, text, null, 11), 3)
                }
                return unit
            }
            28 -> {
                val model = first as LiveDiagnosticViewModel
                val conversation = second as Conversation
                val local = model.local
                // This is a plain assignment rather than a compareAndSet loop. It copies the
                // current value with the chosen conversation put in.
                local.value = LiveDiagnosticUiState.`copy$default`(local.value as LiveDiagnosticUiState, null, null,
                    conversation, null, false, false, false, false, null, 507)
                return unit
            }
            else -> {
                (first as Function1<Any?, Any?>).invoke((second as WidgetChoice).conversationId)
                return unit
            }
        }
    }
}
