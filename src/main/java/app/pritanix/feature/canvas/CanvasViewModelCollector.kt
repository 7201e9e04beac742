/*
 * Feeds values from many canvas flows into the view model's UI state, with the classId given at
 * construction choosing one branch of emit per instance. Most branches cast the value to the type
 * their flow carries and write it through atomic updates on model._uiState. Other branches hand
 * the value to view-model methods. Two extra emit overloads handle comment lists and live peer
 * lists. The pending-revision branch also prunes model.discardedPendingIds so that set tracks only
 * revisions still in the queue.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.billing.ArtistGates
import app.pritanix.domain.billing.ArtistStatus
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.drawing.DrawingCatalog
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.drawing.ToolWheelSelection
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.live.LiveCommit
import app.pritanix.domain.live.LiveIdeaRoll
import app.pritanix.domain.live.PeerIdentity
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.domain.outbox.PendingRevision
import app.pritanix.domain.outbox.PendingState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * classId is fixed for the life of an instance, and any id outside 0 to 11 falls to the
 * pending-revision branch, so the value's runtime type must match the branch the id selects.
 */
internal class CanvasViewModelCollector(
    private val model: CanvasViewModel,
    private val classId: Byte
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val impl = model._uiState
        when (classId.toInt()) {
            // This branch ignores the emitted value and re-checks the current state. It does
            // nothing until the state is loaded.
            0 -> {
                val state = impl.value
                if (!state.loaded) {
                    return
                }
                // Keep the current wheel item if it is still available, otherwise fall back to the first one.
                if (
                    state.availableItems.any {
                        // Items are matched by preferenceId, not by equality, so a rebuilt item
                        // with the same id still counts as the current selection.
                        preferenceId(it) ==
                            preferenceId(state.wheelItem)
                    }
                ) {
                    return
                }
                // If nothing matches, the first available item is chosen, which assumes
                // availableItems holds at least one item.
                model.selectWheelItem(state.availableItems.first())
            }

            1 -> {
                val selection = value as ToolWheelSelection
                impl.update { state: CanvasUiState -> state.copy(wheelSelection = selection) }
            }

            2 -> {
                model.landIdeaRoll(value as LiveIdeaRoll)
            }

            3 -> {
                // Routes to the peer overload, which works out which devices are new.
                emit(livePeers = value as List<PeerIdentity>)
            }

            4 -> {
                val catalog = value as DrawingCatalog
                impl.update { state ->
                    state.copy(brushes = catalog.brushes, frames = catalog.frames)
                }
            }

            // The status is checked against the wall clock at emission time. When the artist is
            // inactive, any held image is put down first. Then the tool falls back to PEN if it is
            // not allowed while inactive. artistActive is written in both cases.
            5 -> {
                val status = value as ArtistStatus
                val now = System.currentTimeMillis()
                val activeAt = status.activeAt(now)
                if (!activeAt) {
                    val currentState = impl.value
                    if (currentState.imageTool) {
                        model.putDownImage()
                    }
                    impl.update { state: CanvasUiState ->
                        if (ArtistGates.toolAllowed(state.tool, false)) {
                            state
                        } else {
                            CanvasViewModel.withTool(state, Tool.PEN)
                        }
                    }
                }
                impl.update { state ->
                    state.copy(artistActive = activeAt)
                }
            }

            // Collects every uncommitted mark, plus the active sticker as an image mark, and lets
            // markOrder absorb them.
            6 -> {
                val state = value as CanvasUiState
                val currentOrder = state.markOrder
                val draft = state.draft
                val pending = draft.pending
                val pendingStickers = draft.pendingStickers
                val edits = draft.edits
                val pendingFills = draft.pendingFills
                val pendingStyles = draft.pendingStyles
                val allMarks =
                    marksOf(
                        pending,
                        pendingStickers,
                        edits,
                        pendingFills,
                        pendingStyles,
                    ) + listOfNotNull(state.activeSticker?.let { Mark.Image(it) })
                // The identity comparison skips the write when observed returns the same instance,
                // which avoids a redundant state emission. The update runs observed again on the
                // then-current order.
                if (currentOrder.observed(allMarks) !== currentOrder) {
                    impl.update { current ->
                        current.copy(markOrder = current.markOrder.observed(allMarks))
                    }
                }
            }

            7 -> {
                val canvas = value as SessionCanvas
                impl.update { current ->
                    current.copy(
                        liveCanvas = canvas,
                        markOrder = current.markOrder.observed(canvas.completedMarks)
                    )
                }
                // Called only after the new canvas is stored in state.
                model.resolveStickerPaths()
            }

            8 -> {
                val enabled = value as Boolean
                impl.update { state: CanvasUiState ->
                    state.copy(enabled = enabled)
                }
            }

            9 -> {
                model.refreshParticipants()
            }

            10 -> {
                model.onCommittedElsewhere(value as LiveCommit)
            }

            11 -> {
                emit(value = value as Pair<List<Comment>, Number>)
            }

            else -> {
                // Example: queued held A, B and C, and the new list holds only B, so A and C are
                // missing. If A is in fatal, it is dropped. C joins settled unless it is BLOCKED.
                // Finally, queued becomes the new list.
                val queued = value as List<PendingRevision>
                val fatal = model.discardedPendingIds
                // Revisions that left the queue are either discarded or moved to the settled list.
                val missing = impl.value.queued.filter { item ->
                    queued.none { pendingRevision -> pendingRevision.pendingId == item.pendingId }
                }
                if (missing.isNotEmpty()) {
                    val discarded = missing.filter { item: PendingRevision ->
                        item.pendingId in fatal
                    }
                    // Every missing id leaves the set, not only the discarded ones, so ids of
                    // revisions no longer queued do not linger.
                    fatal.removeAll(missing.map { item -> item.pendingId }.toSet())
                    val rejected = missing.filter { item: PendingRevision ->
                        discarded.none { other -> other.pendingId == item.pendingId }
                    }
                    impl.update { state ->
                        val merged =
                            state.settled + rejected.filter {
                                it.state != PendingState.BLOCKED
                            }
                        // distinctBy keeps the first occurrence, so an entry already in settled
                        // wins over a newly rejected one with the same id.
                        val deduped =
                            merged.distinctBy { item: PendingRevision ->
                                item.pendingId
                            }
                        state.copy(settled = deduped)
                    }
                }
                impl.update { state ->
                    state.copy(queued = queued)
                }
            }
        }
    }

    /**
     * Unread means written by someone other than model.authorUserId with clientCreatedAt strictly
     * after the seen mark. The Number is truncated by toLong. The note's conversation id takes
     * priority, and without any id, members become empty.
     */
    suspend fun emit(value: Pair<List<Comment>, Number>) {
        val impl = model._uiState
        val comments = value.first
        val seenMark = value.second.toLong()
        val currentState = impl.value
        val conversationId = currentState.note?.conversationId ?: currentState.conversationId
        val names =
            if (conversationId != null) {
                model.memberNames(conversationId)
            } else {
                emptyMap()
            }
        val count =
            comments.count { comment: Comment ->
                comment.authorUserId != model.authorUserId &&
                    comment.clientCreatedAt > seenMark
            }
        impl.update { current ->
            current.copy(
                comments = comments,
                unreadCount = count,
                members = names
            )
        }
    }

    suspend fun emit(livePeers: List<PeerIdentity>) {
        // Set difference of device ids. For example, old {a, b} and new {b, c} give {c}.
        // Departures alone leave it empty.
        val arriving =
            livePeers.map { it.deviceId }.toSet() - model.livePeers.map { it.deviceId }.toSet()
        // The stored list is replaced before refreshParticipants, so the refresh reads the new
        // peers.
        model.livePeers = livePeers
        model.refreshParticipants()
        if (arriving.isEmpty()) {
            return
        }
        // Newly joined peers get the uncommitted marks sent again.
        val live = model.live
        val currentState = model._uiState.value
        val uncommitted = currentState.draft
        val pending = uncommitted.pending
        val pendingFills = uncommitted.pendingFills
        val pendingStickers = uncommitted.pendingStickers
        // A resend happens only when there are pending strokes, stickers or fills. Edits and style
        // changes alone trigger nothing, but they are included when a resend happens. Every mark
        // is sent through live, not addressed to the arriving peers only.
        if (pending.isNotEmpty() || pendingStickers.isNotEmpty() || pendingFills.isNotEmpty()) {
            val marks =
                marksOf(
                    pending,
                    pendingStickers,
                    uncommitted.edits,
                    pendingFills,
                    uncommitted.pendingStyles
                )
            marks.forEach { mark: Mark ->
                when (mark) {
                    is Mark.Ink -> {
                        MaskEdge.broadcastWhole(live, mark.stroke)
                    }

                    is Mark.Image -> {
                        live.sticker(mark.sticker)
                    }

                    is Mark.Fill -> {
                        live.fill(mark.fill)
                    }

                    is Mark.Restyle -> {
                        // Restyle marks have no dedicated live call, so they are wrapped as a
                        // StyleUpdated payload and sent through the controller.
                        live.controller.sendToV3 {
                            TopicPayload.StyleUpdated(mark.edit)
                        }
                    }
                }
            }
        }
    }
}
