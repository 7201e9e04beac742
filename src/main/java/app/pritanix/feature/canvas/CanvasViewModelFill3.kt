/*
 * Turns one zero-argument callable into many UI actions: the classId given at construction picks
 * which branch invoke runs on the stored receiver, either a direct method call or a state change
 * plus a coroutine launch. Ids 0–14 expect a CanvasViewModel receiver, 15–21 a
 * NoteHistoryViewModel, 22–23 a ConversationViewModel, 24–27 a ConversationMenuViewModel, and 28
 * and every other value a GroupViewModel. The receiver must match the id, because invoke casts it
 * unchecked and a mismatch throws ClassCastException only when the action fires. Several branches
 * read the current ui state, check a guard flag, update the state and only then launch work in the
 * view model's scope.
 */
@file:Suppress("UNCHECKED_CAST")

package app.pritanix.feature.canvas

import androidx.lifecycle.viewModelScope
import androidx.room.`RoomDatabase$performClear$1$1`
import app.pritanix.data.identity.`LocalDataWiper$wipe$2`
import app.pritanix.feature.conversations.ConversationMenuViewModel
import app.pritanix.feature.conversations.`ConversationMenuViewModel$close$2`
import app.pritanix.feature.conversations.`ConversationMenuViewModel$leaveGroup$1`
import app.pritanix.feature.conversations.`ConversationMenuViewModel$removeFriend$2`
import app.pritanix.feature.conversations.ConversationViewModel
import app.pritanix.feature.conversations.GroupViewModel
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class `CanvasViewModel$fill$3` : FunctionReferenceImpl, Function0<Unit> {
    /**
     * Fixed for the object's life; it alone chooses the branch in invoke, while the name and
     * signature handed to the superclass only describe the reference.
     */
    val classId: Byte

    /**
     * Builds a CanvasViewModel reference with arity 0 and flags 0; the reported name comes from
     * canvasMethodName and has no effect on which branch invoke takes.
     */
    constructor(model: CanvasViewModel, classId: Byte) : super(
        0,
        model,
        CanvasViewModel::class.java,
        canvasMethodName(classId),
        canvasMethodName(classId) + "()V",
        0,
    ) {
        this.classId = classId
    }

    override fun invoke() {
        when (classId.toInt()) {
            0 -> (receiver as CanvasViewModel).persist()
            1 -> (receiver as CanvasViewModel).takeUpImage(false)
            2 -> (receiver as CanvasViewModel).startShape()
            3 -> (receiver as CanvasViewModel).dismissArtistTools()
            4 -> (receiver as CanvasViewModel).closeComments()
            5 -> {
                val viewModel = receiver as CanvasViewModel
                // The retry runs as a launched coroutine rather than a direct call, so invoke
                // returns at once.
                viewModel.viewModelScope.launch(
                    block = `CanvasViewModel$3`(viewModel, null, 11) as suspend CoroutineScope.() -> Unit,
                )
            }
            6 -> (receiver as CanvasViewModel).closeComments()
            7 -> {
                val viewModel = receiver as CanvasViewModel
                val live = viewModel.live
                val comments = viewModel.comments
                if (comments != null) {
                    val value = viewModel._uiState.value
                    // The open note's id wins and liveNoteIdFlow is the fallback; with neither,
                    // the tap does nothing.
                    val noteId = value.note?.noteId ?: viewModel.liveNoteIdFlow.value
                    // The send is also skipped when commenting is not allowed or a send is already
                    // in flight.
                    if (noteId != null && value.canComment && !viewModel.commentSending) {
                        val commentDraft = value.commentDraft
                        val note = value.note
                        // Posted notes only reach live peers that can show comments.
                        val broadcast =
                            if (note != null && note.live == null && note.currentSequence > 0 || viewModel.postedLiveNote) {
                                // && binds tighter than ||, so this branch covers a stored,
                                // non-live note with currentSequence above 0, or any case where
                                // postedLiveNote is set; broadcast then needs a joined room and at
                                // least one peer other than the author with supportsComments.
                                val authorUserId = viewModel.authorUserId
                                live.roomId.value != null &&
                                    live.commentPeers.value.any { it.userId != authorUserId && it.supportsComments }
                            } else {
                                // Every other case broadcasts, for example a note with
                                // currentSequence 0 while postedLiveNote is false.
                                true
                            }
                        // Set before the launch, so a second tap during this send fails the check
                        // above.
                        viewModel.commentSending = true
                        viewModel.viewModelScope.launch(
                            block = `CanvasViewModel$sendComment$1`(
                                comments, noteId, commentDraft, viewModel, broadcast, null,
                            ) as suspend CoroutineScope.() -> Unit,
                        )
                    }
                }
            }
            8 -> (receiver as CanvasViewModel).cancelImage()
            9 -> (receiver as CanvasViewModel)._uiState.update { it.copy(showTagPicker = false) }
            10 -> (receiver as CanvasViewModel)._uiState.update { it.copy(showStickerPicker = false) }
            11 -> {
                val viewModel = receiver as CanvasViewModel
                val uiState = viewModel._uiState
                val note = uiState.value.note
                if (note != null) {
                    val draft = uiState.value.draft
                    // The remote-update banner is cleared first; the note and draft read
                    // beforehand go to the launched coroutine.
                    uiState.update { it.copy(remoteUpdate = null) }
                    viewModel.viewModelScope.launch(
                        block = `GpuCanvasFeed$setNote$3`(viewModel, note, draft, null, 21)
                            as suspend CoroutineScope.() -> Unit,
                    )
                }
            }
            12 -> {
                val viewModel = receiver as CanvasViewModel
                val uiState = viewModel._uiState
                val remoteUpdate = uiState.value.remoteUpdate
                if (remoteUpdate != null) {
                    // Records the declined revision, has noteUpdates dismiss that note's update
                    // and hides the banner; with no pending update nothing changes.
                    viewModel.declinedRevisionId = remoteUpdate.revisionId
                    viewModel.noteUpdates.dismiss(remoteUpdate.noteId)
                    uiState.update { it.copy(remoteUpdate = null) }
                }
            }
            13 -> {
                val viewModel = receiver as CanvasViewModel
                val uiState = viewModel._uiState
                val undoableApply = uiState.value.undoableApply
                if (undoableApply != null) {
                    // Restores the earlier draft and empties the undo slot in one update, so the
                    // same undo cannot be applied twice.
                    uiState.update { it.copy(draft = undoableApply, undoableApply = null) }
                    viewModel.viewModelScope.launch(
                        block = `LocalDataWiper$wipe$2`(viewModel, null, 9) as suspend CoroutineScope.() -> Unit,
                    )
                }
            }
            // Closes the replace confirmation and drops the pending replacement in one update.
            14 -> (receiver as CanvasViewModel)._uiState.update {
                it.copy(showReplaceConfirm = false, pendingReplacement = null)
            }
            // Ids 15 through 18 all make the same dismissGif call.
            15 -> (receiver as NoteHistoryViewModel).dismissGif()
            16 -> (receiver as NoteHistoryViewModel).dismissGif()
            17 -> (receiver as NoteHistoryViewModel).dismissGif()
            18 -> (receiver as NoteHistoryViewModel).dismissGif()
            19 -> {
                val viewModel = receiver as NoteHistoryViewModel
                val value = viewModel._uiState.value
                // The first entry is the one passed on; the launch needs a non-empty list,
                // canRemoveNewest set and no removal already running.
                val entry = value.entries.firstOrNull()
                if (entry != null && value.canRemoveNewest && !value.removing) {
                    viewModel.viewModelScope.launch(
                        block = `RoomDatabase$performClear$1$1`(viewModel, value, entry, null, 26)
                            as suspend CoroutineScope.() -> Unit,
                    )
                }
            }
            20 -> (receiver as NoteHistoryViewModel).stopReplay()
            21 -> (receiver as NoteHistoryViewModel)._uiState.update { state ->
                if (state.artist) {
                    state.copy(showGifExport = true, gifFile = null)
                } else {
                    state.copy(showPaywall = true)
                }
            }
            // Ids 22 and 23 both clear the selection.
            22 -> (receiver as ConversationViewModel).clearSelection()
            23 -> (receiver as ConversationViewModel).clearSelection()
            24 -> {
                val viewModel = receiver as ConversationMenuViewModel
                // Each menu action hands act two coroutine objects; ids 24 to 26 differ only in
                // the numbers passed to them.
                viewModel.act(
                    `ConversationMenuViewModel$close$2`(viewModel, null, 1),
                    `ConversationMenuViewModel$removeFriend$2`(viewModel, null, 1),
                )
            }
            25 -> {
                val viewModel = receiver as ConversationMenuViewModel
                viewModel.act(
                    `ConversationMenuViewModel$close$2`(viewModel, null, 2),
                    `ConversationMenuViewModel$removeFriend$2`(viewModel, null, 0),
                )
            }
            26 -> {
                val viewModel = receiver as ConversationMenuViewModel
                viewModel.act(
                    `ConversationMenuViewModel$close$2`(viewModel, null, 3),
                    `ConversationMenuViewModel$removeFriend$2`(viewModel, null, 2),
                )
            }
            27 -> {
                val viewModel = receiver as ConversationMenuViewModel
                // Leaving a group launches straight into the scope instead of going through act.
                viewModel.viewModelScope.launch(
                    block = `ConversationMenuViewModel$leaveGroup$1`(viewModel, null, 0)
                        as suspend CoroutineScope.() -> Unit,
                )
            }
            28 -> {
                val viewModel = receiver as GroupViewModel
                val uiState = viewModel._uiState
                // busy blocks repeated taps: it is set and any old error cleared before the
                // launch, and while it stays true further calls do nothing.
                if (!uiState.value.busy) {
                    uiState.update { it.copy(busy = true, error = null) }
                    viewModel.viewModelScope.launch(
                        block = `LocalDataWiper$wipe$2`(viewModel, null, 10) as suspend CoroutineScope.() -> Unit,
                    )
                }
            }
            else -> (receiver as GroupViewModel)._uiState.update { it.copy(notice = null) }
        }
    }

    /**
     * General constructor that passes every reference field to the superclass unchanged and only
     * adds classId.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>?,
        name: String?,
        signature: String?,
        flags: Int,
        classId: Byte,
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.classId = classId
    }

    /**
     * For ConversationViewModel receivers the name and signature are fixed to clearSelection, the
     * method ids 22 and 23 call.
     */
    constructor(model: ConversationViewModel, classId: Byte) : super(
        0,
        model,
        ConversationViewModel::class.java,
        "clearSelection",
        "clearSelection()V",
        0,
    ) {
        this.classId = classId
    }

    companion object {
        /**
         * Ids 4 to 7 get their own names and every other id gets dismissArtistTools; only the
         * CanvasViewModel constructor uses this.
         */
        private fun canvasMethodName(classId: Byte): String = when (classId.toInt()) {
            4 -> "closeComments"
            5 -> "retryComments"
            6 -> "closeComments"
            7 -> "sendComment"
            else -> "dismissArtistTools"
        }
    }
}
