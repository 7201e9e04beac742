/*
 * Wraps a downstream FlowCollector and, for each incoming value, casts it to the type its classId
 * branch expects, derives a value from it and passes that downstream. The branches project canvas
 * state, read catalog and billing data, filter stylus events, sort conversations, check the home
 * layout, and map live-session objects to domain types. Branches 7, 15 and 16 may drop a value,
 * and any classId without a branch forwards only non-null values. A value of another type makes
 * the cast fail, so emit throws.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.billing.ArtistStatus
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.comment.CommentState
import app.pritanix.domain.comment.LivePeer
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.drawing.ColourPalette
import app.pritanix.domain.drawing.DrawingCatalog
import app.pritanix.domain.drawing.IdeaAudience
import app.pritanix.domain.identity.TermsStatus
import app.pritanix.domain.live.LiveCommit
import app.pritanix.domain.live.LiveIdeaRoll
import app.pritanix.domain.live.PeerIdentity
import app.pritanix.domain.stylus.SPenEvent
import app.pritanix.feature.conversations.HomeUiState
import app.pritanix.feature.live.LiveDiagnostics
import app.pritanix.feature.live.LiveSessionController
import app.pritanix.feature.live.wire.IdeaRollDto

import kotlinx.coroutines.flow.FlowCollector

/** Shared collector for several map/filter flow operators; [classId] selects the transform applied. */
class CanvasViewModelCollector(
    private val collector: FlowCollector<Any?>,
    private val classId: Byte,
) : FlowCollector<Any?> {
    /**
     * Each branch calls the downstream emit at most once per incoming value and suspends with it,
     * so downstream backpressure reaches the upstream flow.
     */
    override suspend fun emit(value: Any?) {
        when (classId) {
            0.toByte() ->
                collector.emit((value as CanvasUiState).activeSticker)
            1.toByte() ->
                collector.emit(
                    (value as CanvasUiState).note.let {
                        // A null note gives (null, false) because a null currentSequence defaults
                        // to 0. A note with no live session and currentSequence 3 gives (noteId,
                        // true), while any live session gives false.
                        it?.noteId to (it?.live == null && (it?.currentSequence ?: 0) > 0)
                    },
                )
            2.toByte() ->
                collector.emit((value as CanvasUiState).shapeDraft)
            3.toByte() ->
                collector.emit((value as DrawingCatalog).brushes)
            4.toByte() ->
                collector.emit((value as ArtistStatus).activeAt(System.currentTimeMillis()))
            5.toByte() ->
                collector.emit(
                    (value as List<ColourPalette>).filter(ColourPalette::active)
                        .ifEmpty { value },
                )
            6.toByte() ->
                collector.emit((value as ArtistStatus).activeAt(System.currentTimeMillis()))
            // Only INSERTED events pass and every other stylus event is dropped. Branch 16 works
            // the same way.
            7.toByte() ->
                if (value == SPenEvent.INSERTED) collector.emit(value)
            8.toByte() ->
                collector.emit(
                    (value as List<Conversation>)
                        .filterNot(Conversation::inaccessible)
                        .map { it.conversationId to it.title }
                        .sortedWith { left, right -> compareValues(left.second, right.second) },
                )
            9.toByte() ->
                collector.emit(
                    (value as HomeUiState).let { state ->
                        val layout = state.layout
                        // The result stays null until both the layout and the conversations are
                        // loaded, and it also stays null whenever a partner slot is set.
                        if (!state.layoutLoaded ||
                            !state.conversationsLoaded ||
                            layout.partnerSlot != null
                        ) {
                            null
                        } else {
                            // The settlement is passed on only when its spots or autoSizes differ
                            // from the layout. A settlement that matches yields null, the same as
                            // the not-ready case above.
                            state.settlement.takeUnless {
                                it.spots == layout.spots &&
                                    it.autoSizes == layout.autoSizes
                            }
                        }
                    },
                )
            10.toByte() ->
                collector.emit(
                    (value as HomeUiState).let { state ->
                        state.layout.partnerSlot != null &&
                            state.tiles.any { it.isPartner }
                    },
                )
            11.toByte() ->
                collector.emit(
                    (value as LiveDiagnostics).peerAuthenticated,
                )
            12.toByte() ->
                collector.emit(
                    (value as LiveSessionController.RoomCommit).let {
                        LiveCommit(
                            peer = PeerIdentity(it.userId, it.deviceId),
                            markIds = it.markIds,
                            commentIds = it.commentIds,
                        )
                    },
                )
            13.toByte() ->
                collector.emit(
                    (value as List<LiveSessionController.CommentPeer>).map {
                        LivePeer(
                            userId = it.userId,
                            supportsComments = it.supportsComments,
                            deviceId = it.deviceId,
                        )
                    },
                )
            14.toByte() ->
                collector.emit(
                    (value as LiveSessionController.IncomingComment).let {
                        // The arguments are positional, so their order must match the Comment
                        // constructor. The state is always LIVE and the eighth argument is always
                        // null.
                        Comment(
                            it.noteId,
                            it.commentId,
                            it.userId,
                            it.deviceId,
                            it.body,
                            it.clientTimestampMillis,
                            CommentState.LIVE,
                            null,
                            it.roomId,
                        )
                    },
                )
            15.toByte() ->
                value.let { dto ->
                    (dto as IdeaRollDto).let { rollDto ->
                        val audience = IdeaAudience.entries
                            .firstOrNull {
                                // Audience names are matched against the enum names without regard
                                // to case. An unknown name gives null, and then nothing is
                                // emitted.
                                it.name.equals(rollDto.audience, ignoreCase = true)
                            }
                        // A negative index also drops the value: with a known audience, index -1
                        // emits nothing and index 0 emits a LiveIdeaRoll.
                        val roll = audience
                            ?.takeIf { rollDto.index >= 0 }
                            ?.let { LiveIdeaRoll(it, rollDto.index) }
                        if (roll != null) collector.emit(roll)
                    }
                }
            16.toByte() ->
                if (value == SPenEvent.INSERTED) collector.emit(value)
            17.toByte() ->
                collector.emit(Unit)
            18.toByte() ->
                collector.emit(
                    (value as TermsStatus) == TermsStatus.MUST_ACCEPT,
                )
            else -> value?.let { collector.emit(it) }
        }
    }
}
