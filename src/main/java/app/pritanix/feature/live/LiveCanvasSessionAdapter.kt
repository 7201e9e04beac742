/*
 * Bridges the canvas editor and LiveSessionController in both directions. Outgoing strokes, fills,
 * stickers, comments and commit notices are wrapped in the controller's envelope, encoded with
 * LiveProtocol, and sent either through controller.send or link by link to authenticated room
 * members. Incoming controller flows are mapped to domain types and, where a current value is
 * needed, turned into StateFlows on the adapter's own scope. The remote canvas lives in the
 * controller under canvasLock: activate resets it when the note in front changes, and acknowledge
 * removes marks the note now holds. activate must run before sending, since every send path
 * returns early while controller.current is null.
 */
package app.pritanix.feature.live

import app.pritanix.core.drawing.BrushRecipeJson
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.comment.CommentState
import app.pritanix.domain.comment.LivePeer
import app.pritanix.domain.drawing.IdeaAudience
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.BrushRecipe
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.live.LiveCommit
import app.pritanix.domain.live.LiveFillChunk
import app.pritanix.domain.live.LiveIdeaRoll
import app.pritanix.domain.live.LiveStickerOperation
import app.pritanix.domain.live.LiveStrokeOperation
import app.pritanix.domain.live.LiveStrokeOperation.Begin
import app.pritanix.domain.live.LiveStrokeOperation.Cancel
import app.pritanix.domain.live.LiveStrokeOperation.End
import app.pritanix.domain.live.LiveStrokeOperation.Points
import app.pritanix.domain.live.PeerIdentity
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.feature.live.wire.FillBeginDto
import app.pritanix.feature.live.wire.FillChunkDto
import app.pritanix.feature.live.wire.LiveCommentDto
import app.pritanix.data.revision.PointDto
import app.pritanix.feature.live.wire.EnvelopeDto
import app.pritanix.feature.live.wire.StickerImageChunkDto
import app.pritanix.feature.live.wire.StickerPlaceDto
import app.pritanix.feature.live.wire.StickerWithdrawDto
import app.pritanix.feature.live.wire.PlacedTextDto
import app.pritanix.feature.live.wire.ImageFrameDto
import app.pritanix.feature.live.wire.PlacedShapeDto
import app.pritanix.domain.error.AppResult
import app.pritanix.feature.live.wire.RoomCommittedDto
import app.pritanix.feature.live.wire.StrokeBeginDto
import app.pritanix.feature.live.wire.StrokeCancelDto
import app.pritanix.feature.live.wire.StrokeEndDto
import app.pritanix.feature.live.wire.StrokePointsDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.Deflater

/**
 * Binds the drawing canvas to [LiveSessionController]: streams strokes ([broadcast]), fills
 * ([fill]), stickers ([sticker], [withdrawSticker]) and comments ([sendComment]) to the
 * connected peers, and exposes the live session's state as flows. [activate] tells the
 * controller which note is in front and connects for it.
 */
internal class LiveCanvasSessionAdapter(
    val controller: LiveSessionController,
    val stickers: StickerRepositoryImpl,
) {
    /**
     * A SupervisorJob means a failed child, such as one sticker broadcast, does not cancel the
     * eager stateIn collectors or later launches; with no dispatcher given, launches run on
     * Dispatchers.Default.
     */
    val scope = CoroutineScope(SupervisorJob())

    // The last conversation, note and inviter activated, so repeated activations are ignored.
    @Volatile
    var activeKey: String? = null

    /**
     * Exposes the controller's canvas as is; activate replaces it with an empty SessionCanvas on a
     * note change, and acknowledge rewrites it through editCanvas.
     */
    val remoteStrokes: StateFlow<SessionCanvas> =
        controller.remoteStrokes

    /**
     * Starting eagerly gives sharing a value before anyone collects. It stays false until a peer
     * is authenticated.
     */
    val sharing: StateFlow<Boolean> =
        controller.diagnostics
            .map { it.peerAuthenticated }
            .stateIn(scope, SharingStarted.Eagerly, false)

    /**
     * The diagnostics value is discarded, so this only re-emits roomPeers whenever either flow
     * changes; combine waits until both have emitted once, and until then the value stays the
     * empty set.
     */
    val connectedPeers: StateFlow<Set<String>> =
        controller.diagnostics
            .combine(controller.roomPeers) { _, roomPeers -> roomPeers }
            .stateIn(scope, SharingStarted.Eagerly, emptySet())

    /**
     * Each controller commit becomes a LiveCommit whose author is the (userId, deviceId) pair,
     * carrying the committed mark and comment ids unchanged.
     */
    val commits: Flow<LiveCommit> =
        controller.commits.map { LiveCommit(PeerIdentity(it.userId, it.deviceId), it.markIds, it.commentIds) }

    /**
     * Eager sharing keeps the latest peer list readable without a collector; it starts as the
     * empty list.
     */
    val commentPeers: StateFlow<List<LivePeer>> =
        controller.commentPeers
            .map { peers -> peers.map { LivePeer(it.userId, it.supportsComments, it.deviceId) } }
            .stateIn(scope, SharingStarted.Eagerly, emptyList())

    val incomingComments: Flow<Comment> =
        controller.incomingComments.map {
            // Every incoming comment is built in CommentState.LIVE and keeps the room id it
            // arrived with, so callers can tell it apart from stored comments.
            Comment(it.noteId, it.commentId, it.userId, it.deviceId, it.body, it.clientTimestampMillis, CommentState.LIVE, null, it.roomId)
        }

    // An unknown audience (matched ignoring case) or a negative index is dropped.
    val incomingIdeaRolls: Flow<LiveIdeaRoll> =
        controller.incomingIdeaRolls.mapNotNull { roll ->
            IdeaAudience.entries.firstOrNull { it.name.equals(roll.audience, ignoreCase = true) }
                ?.takeIf { roll.index >= 0 }
                ?.let { LiveIdeaRoll(it, roll.index) }
        }

    /**
     * Assigned in init from diagnostics; null whenever the note in front is not the session's
     * note.
     */
    val sessionId: StateFlow<String?>

    /**
     * Assigned in init from the controller's room; null when the room id is blank or the session
     * draws in another note.
     */
    val roomId: StateFlow<String?>

    /**
     * This block runs after scope is set, because Kotlin runs property initializers and init
     * blocks in declaration order; moving scope below it would give stateIn an uninitialized
     * scope.
     */
    init {
        // Whether the note in front is the note the live session draws in.
        val sessionIsHere = combine(controller.viewingNote, controller.sessionNote, ::drawnInSessionNote)
        // Example: viewingNote "n1" with sessionNote "n1" emits the diagnostics session id; once
        // the editor moves to "n2" the flow emits null until the session note matches again.
        sessionId =
            combine(controller.diagnostics, sessionIsHere) { diagnostics, here ->
                diagnostics.sessionId.takeIf { here }
            }.stateIn(scope, SharingStarted.Eagerly, null)
        // Diagnostics is only a trigger here: its value is ignored, but each diagnostics change
        // re-checks the room and the note match.
        roomId =
            combine(controller.diagnostics, controller.room, sessionIsHere) { _, room, here ->
                // A blank room id means no room.
                room.takeIf { here && it.isNotBlank() }
            }.stateIn(scope, SharingStarted.Eagerly, null)
    }

    // Hands acknowledged ids to the session canvas; nothing to do when all sets are empty.
    fun acknowledge(
        strokeIds: Set<String>,
        fillIds: Set<String>,
        stickerIds: Set<String>,
        withdrawnStickerIds: Set<String>,
    ) {
        // Returns before touching the controller, so an all-empty acknowledgement does not rebuild
        // the canvas.
        if (strokeIds.isEmpty() && fillIds.isEmpty() && stickerIds.isEmpty() && withdrawnStickerIds.isEmpty()) {
            return
        }
        // The private SessionCanvas.acknowledge below rebuilds the canvas, dropping each peer's
        // completed marks whose ids appear in these sets.
        controller.editCanvas { it.acknowledge(strokeIds, fillIds, stickerIds, withdrawnStickerIds) }
    }

    /**
     * Runs on every editor activation: it updates the viewed note, resets the remote canvas on a
     * note change, reworks the connection only when the conversation, note or inviter changes, and
     * then asks the controller to ensure a connection.
     */
    fun activate(
            conversationId: String,
            noteId: String,
            noteRole: String,
            ownerDeviceId: String,
            inviterDeviceId: String,
        ) {
        // Set first so the sessionId and roomId flows re-check the note match before any
        // connection work.
        controller._viewingNote.value = noteId
        // Example: moving from note "a" to "b" clears every remote mark shown for "a"; reopening
        // "b" keeps what was already received.
        if (noteId != controller.lastViewedNoteId) {
            controller.lastViewedNoteId = noteId
            // Replaced under canvasLock so the swap cannot interleave with another canvas change
            // guarded by the same lock.
            synchronized(controller.canvasLock) { controller._remoteStrokes.value = SessionCanvas() }
        }
        // These two calls run on every activation, repeated ones included, before the key check
        // below.
        controller._inEditor.value = true
        controller.announceReturn(noteId)

        // Rework the connection only when the conversation, note or inviter changes.
        val noteKey = listOf(conversationId, noteId, inviterDeviceId).joinToString("\u0000")
        if (activeKey != noteKey) {
            activeKey = noteKey
            // An unexpired invitation for this very note keeps its connection.
            val invite = controller.outstandingInvite.get()
            // All four must hold; an invitation for this note that has expired, or one from
            // another conversation, falls through to the else branch.
            val pairingOpen =
                    invite != null &&
                            invite.expiresAtMillis > System.currentTimeMillis() &&
                            invite.conversationId == conversationId &&
                            invite.noteId == noteId
            if (pairingOpen) {
                controller.log("keeping the invitation's connection for this note")
            } else {
                // Only an invitation for a different note is withdrawn; an expired one for this
                // same note is left in place.
                if (invite != null && invite.noteId != noteId) controller.withdrawOutstandingInvite()
                // A session drawing in another note: with an authenticated peer, leave its room
                // and linger; otherwise stop it.
                if (controller.links.isNotEmpty()) {
                    // A blank sessionNoteId counts as no session, so nothing is left or stopped.
                    val live =
                            controller.sessionNoteId.isNotBlank() &&
                                    controller.sessionNoteId != noteId
                    if (live) {
                        // One authenticated link is enough to leave the room and linger; with
                        // links but none authenticated, the whole session stops.
                        if (controller.links.values.any { it.authenticated }) {
                            controller.current?.let {
                                controller.leaveRoom(it.session, it.deviceId, it.userId, false)
                            }
                            controller.armLinger()
                        } else {
                            controller.stop()
                        }
                    }
                }
            }
        }
        // This check comes after the key bookkeeping, so activeKey already records the blank note
        // when the session stops.
        if (noteId.isBlank()) {
            // No note in front: stay quiet.
            controller.stop()
            return
        }
        // The retry budget is reset to 6 on every activation that reaches ensure, even when the
        // key did not change.
        controller.retriesLeft = 6
        // ensure takes the inviter before the owner, the reverse of activate's parameter order.
        controller.ensure(
                conversationId,
                noteId,
                noteRole,
                inviterDeviceId,
                ownerDeviceId,
        )
    }

    // Sends one stroke operation to the active room.
    fun broadcast(operation: LiveStrokeOperation) {
        // Zero means no drawing yet; the first broadcast stamps the time and later calls leave it
        // unchanged. The stamp is set even when there is no current session.
        if (controller.drawingSinceMillis == 0L) {
            controller.drawingSinceMillis = System.currentTimeMillis()
        }
        // Without a current session the operation is dropped.
        val me = controller.current ?: return
        // Built once and copied per operation, so each message carries exactly one stroke field.
        val envelope = controller.envelope(me.session, me.deviceId, me.userId)
        val message =
                when (operation) {
                    is Begin -> {
                        // Wire codes of the first five tools differ from their order in the enum.
                        val toolCode =
                                when (val ordinal = operation.tool.ordinal) {
                                    // Example: ordinal 0 goes out as 2 and ordinal 4 as 1; ordinal
                                    // 5 and later are sent unchanged.
                                    0 -> 2
                                    1 -> 0
                                    2 -> 3
                                    3 -> 4
                                    4 -> 1
                                    else -> ordinal
                                }
                        // This PointDto is the revision data class, unlike the wire PointDto
                        // spelled out in encode below.
                        val points = operation.points.map { PointDto(it.x, it.y, it.pressure, it.timeOffsetMillis) }
                        val brushRecipe: BrushRecipe? = operation.brushRecipe
                        // A stroke without a recipe sends an empty string instead of JSON.
                        val recipe = if (brushRecipe != null) BrushRecipeJson.encode(brushRecipe) else ""
                        envelope.copy(
                                strokeBegin =
                                        StrokeBeginDto(
                                                operation.strokeId,
                                                toolCode,
                                                operation.colorArgb,
                                                operation.width,
                                                points,
                                                operation.brushVersion,
                                                operation.glitterColors,
                                                recipe,
                                        ),
                        )
                    }
                    is Points ->
                        envelope.copy(
                                strokePoints =
                                        StrokePointsDto(
                                                operation.strokeId,
                                                operation.points.map {
                                                    PointDto(it.x, it.y, it.pressure, it.timeOffsetMillis)
                                                },
                                        ),
                        )
                    is End -> envelope.copy(strokeEnd = StrokeEndDto(operation.strokeId))
                    is Cancel -> envelope.copy(strokeCancel = StrokeCancelDto(operation.strokeId))
                }
        // One encoded message goes to controller.send; unlike committed and sendComment, no
        // per-link filtering happens here.
        controller.send(LiveProtocol.encode(message))
    }

    // Tells the authenticated peers of the active room which marks were committed.
    fun committed(noteKeys: Set<String>, ownerDeviceIds: Set<String>) {
        val roomId = controller.roomId
        val me = controller.current
        // Nothing is sent with no session, no room, or when both sets are empty.
        if (me == null || roomId.isBlank() || (noteKeys.isEmpty() && ownerDeviceIds.isEmpty())) return
        // An unknown room yields an empty member set, so no link qualifies.
        val members = controller.roomMembers[roomId].orEmpty()
        for (link in controller.links.values) {
            if (!link.authenticated || link.peer.deviceId !in members) continue
            // A fresh envelope is built for each link, and the send result is not checked.
            link.connection.send(
                    LiveProtocol.encode(
                            controller.envelope(me.session, me.deviceId, me.userId).copy(
                                    roomCommitted =
                                            RoomCommittedDto(
                                                    roomId,
                                                    noteKeys.toList(),
                                                    ownerDeviceIds.toList(),
                                            ),
                            )
                    )
            )
        }
        // Logs only the first 8 characters of the room id and runs even if no link matched.
        controller.log(
                "told room ${roomId.take(8)} that ${noteKeys.size} marks were posted"
        )
    }

    // Sends a region fill to every authenticated peer of protocol 3 or later: a fillBegin
    // header followed by the mask in ordered chunks.
    fun fill(fill: RegionFill) {
        // Returns before packing or hashing when there is no session.
        val me = controller.current ?: return
        val sealedAt = System.currentTimeMillis()
        val mask = fill.packedMask()
        // The digest covers the raw packed mask, even for links that receive the deflated bytes.
        val checksum = MessageDigest.getInstance("SHA-256").digest(mask)
        // Deflated at most once, and only when a peer reads deflated masks.
        val deflated by lazy { deflate(mask) }

        // Links below protocol 3 or not yet authenticated receive nothing for this fill.
        val requests = controller.links.values
                .filter { it.authenticated && it.protocolVersion >= 3 }
        var enqueued = 0
        var sent = false
        for (link in requests) {
            // Mask codec on the wire: 3 is deflated, 2 is raw.
            val maskCodec =
                    if (link.readsDeflatedFills) {
                        3
                    } else {
                        2
                    }
            // Links reading deflated masks all share the one lazily deflated array.
            val wireMask = if (maskCodec == 3) deflated else mask

            // Masks up to 2 MiB go out in 16 KiB chunks; larger or empty ones send no chunks.
            val inline: List<LiveFillChunk> =
                    if (fill.fillId.isNotBlank() && wireMask.isNotEmpty() &&
                                    wireMask.size <= 2097152
                    ) {
                        // Ceiling division. Example: a 40,000-byte mask gives (40,000 + 16,383) /
                        // 16,384 = 3 chunks covering 0–16,383, 16,384–32,767 and 32,768–39,999,
                        // the last 7,232 bytes.
                        val chunkCount =
                                (wireMask.size + 16384 - 1) /
                                        16384
                        (0 until chunkCount).map { index ->
                            val from = index * 16384
                            val until = minOf(
                                    from + 16384,
                                    wireMask.size,
                            )
                            LiveFillChunk(
                                    fillId = fill.fillId,
                                    data = wireMask.copyOfRange(from, until),
                                    index = index,
                                    count = chunkCount,
                            )
                        }
                    } else {
                        // A blank fill id, an empty mask or one over 2,097,152 bytes still sends
                        // the fillBegin header, with chunkCount 0 and totalBytes set to the wire
                        // mask size.
                        emptyList()
                    }
            // The header's send result decides whether any chunk is attempted on this link.
            var linkSent =
                    link.connection.send(
                            LiveProtocol.encode(
                                    controller.envelope(me.session, me.deviceId, me.userId).copy(
                                            fillBegin =
                                                    FillBeginDto(
                                                            gridWidth = fill.gridWidth,
                                                            gridHeight = fill.gridHeight,
                                                            algorithmVersion = fill.algorithmVersion,
                                                            colorArgb = fill.colorArgb,
                                                            geometryKind = maskCodec,
                                                            totalBytes = wireMask.size,
                                                            chunkCount = inline.size,
                                                            fillId = fill.fillId,
                                                            authorUserId = fill.authorUserId,
                                                            authorDeviceId = fill.authorDeviceId,
                                                            sha256 = checksum,
                                                    ),
                                    )
                            )
                    )
            for (chunk in inline) {
                if (!linkSent) break // a dead socket cannot deliver the rest
                linkSent =
                        link.connection.send(
                                LiveProtocol.encode(
                                        controller.envelope(me.session, me.deviceId, me.userId).copy(
                                                fillChunk =
                                                        FillChunkDto(
                                                                fillId = chunk.fillId,
                                                                data = chunk.data,
                                                                index = chunk.index,
                                                                count = chunk.count,
                                                        ),
                                        )
                                )
                        )
            }
            // Keeps the largest wire size over all links. Example: one raw link at 50,000 bytes
            // and one deflated at 9,000 logs 50,000; if every link reads deflated masks, it logs
            // 9,000 of 50,000.
            enqueued = maxOf(enqueued, wireMask.size)
            sent = sent || linkSent
        }

        // The elapsed time covers packing, hashing, any deflating and the sends to every link.
        controller.log(
                "fill ${fill.fillId.take(8)} queued: $enqueued of ${mask.size} bytes, " +
                        "${System.currentTimeMillis() - sealedAt}ms",
        )
    }

    // Sends the comment to the authenticated, comment-capable members of the active room;
    // when [viewers] is given, only to those among them.
    fun sendComment(
            comment: Comment,
            viewers: Set<String>?,
        ) {
        val roomId = controller.roomId
        val me = controller.current
        // No session or no active room means the comment is not sent.
        if (me == null || roomId.isBlank()) return
        // Members of an unknown room are empty, so no link passes the membership check.
        val members = controller.roomMembers[roomId].orEmpty()
        for (link in controller.links.values) {
            if (!link.authenticated || !link.supportsComments) continue
            if (link.peer.deviceId !in members) continue
            // A null viewers set sends to every qualifying member; an empty set sends to none.
            if (viewers != null && link.peer.deviceId !in viewers) continue
            // The room id is set on the envelope explicitly; the DTO carries only the comment id,
            // body and client creation time.
            link.connection.send(
                    LiveProtocol.encode(
                            controller.envelope(me.session, me.deviceId, me.userId).copy(
                                    roomId = roomId,
                                    liveComment = LiveCommentDto(comment.commentId, comment.body, comment.clientCreatedAt),
                            )
                    )
            )
        }
    }

    /**
     * Returns at once; reading the stored image is a suspend call, so the chunks and placement go
     * out later on scope, each through controller.send.
     */
    fun sticker(sticker: Sticker) {
        scope.launch { stickers.broadcast(sticker) { controller.send(it) } }
    }

    // Sends the withdrawal of a sticker to the active room.
    fun withdrawSticker(stickerId: String) {
        // No session means the withdrawal is dropped.
        val me = controller.current ?: return
        // Uses the top-level encode, the same path broadcast takes for placements.
        controller.send(
                LiveProtocol.encode(
                        encode(
                                controller.envelope(me.session, me.deviceId, me.userId),
                                LiveStickerOperation.Withdraw(stickerId),
                        )
                )
        )
    }

    /**
     * Sends [sticker] to the active room: an image sticker's stored picture first, in ordered
     * chunks of at most 32 KiB (as the receiving side accepts them), then its placement. Without a
     * current session nothing is sent.
     */
    private suspend fun StickerRepositoryImpl.broadcast(sticker: Sticker, send: (ByteArray) -> Boolean) {
        // Checked again inside the coroutine, since the session may have ended after sticker was
        // called.
        val me = controller.current ?: return
        val envelope = controller.envelope(me.session, me.deviceId, me.userId)
        if (sticker.hasImage) {
            // A failed read, a non-Success result or a null value is treated as no image, and the
            // placement is still sent without chunks.
            val image = (readImage(sticker.imageId) as? AppResult.Success<ByteArray?>)?.value
            if (image != null && image.isNotEmpty()) {
                // Example: a 70,000-byte image gives (70,000 + 32,767) / 32,768 = 3 chunks of
                // 32,768, 32,768 and 4,464 bytes, numbered 0 to 2 with count 3.
                val count = (image.size + IMAGE_CHUNK_BYTES - 1) / IMAGE_CHUNK_BYTES
                for (index in 0 until count) {
                    val from = index * IMAGE_CHUNK_BYTES
                    val data = image.copyOfRange(from, minOf(from + IMAGE_CHUNK_BYTES, image.size))
                    // A failed chunk send ends the broadcast, so the placement is not sent after a
                    // partial image.
                    if (!send(LiveProtocol.encode(envelope.copy(stickerImageChunk = StickerImageChunkDto(sticker.imageId, index, count, data))))) return
                }
            }
        }
        // The placement is built after the chunks, so a peer receives the image before the sticker
        // that refers to it.
        val place = LiveStickerOperation.Place(
            sticker.stickerId, sticker.imageId, sticker.center, sticker.width, sticker.rotationDegrees,
            sticker.aspectRatio, sticker.text, sticker.frame, sticker.shape,
        )
        // The result of this final send is not checked.
        send(LiveProtocol.encode(encode(envelope, place)))
    }

    /**
     * Holds the chunk limit used by broadcast.
     */
    private companion object {
        /** The largest sticker image chunk a peer accepts. */
        const val IMAGE_CHUNK_BYTES = 32768
    }
}

/**
 * This canvas without the marks the note now holds: strokes, fills and stickers acknowledged by id,
 * and stickers whose withdrawal was acknowledged.
 */
private fun SessionCanvas.acknowledge(
    strokeIds: Set<String>,
    fillIds: Set<String>,
    stickerIds: Set<String>,
    withdrawnStickerIds: Set<String>,
): SessionCanvas = SessionCanvas(
    byPeer.mapValues { (_, peer) ->
        peer.copy(
            strokes = peer.strokes.copy(
                completedMarks = peer.strokes.completedMarks.filterNot { mark ->
                    when (mark) {
                        is Mark.Ink -> mark.stroke.strokeId in strokeIds
                        is Mark.Fill -> mark.fill.fillId in fillIds
                        is Mark.Image -> mark.sticker.stickerId in stickerIds || mark.sticker.stickerId in withdrawnStickerIds
                        else -> false
                    }
                },
            ),
        )
    },
)

/** Whether the note in front is the note the live session draws in; a blank note is neither. */
internal fun drawnInSessionNote(viewingNoteId: String, sessionNoteId: String): Boolean =
    viewingNoteId.isNotBlank() && viewingNoteId == sessionNoteId

/** [envelope] carrying the sticker [operation]: the inverse of [LiveSessionController.decode]. */
internal fun encode(envelope: EnvelopeDto, operation: LiveStickerOperation): EnvelopeDto = when (operation) {
    is LiveStickerOperation.Withdraw -> envelope.copy(stickerWithdraw = StickerWithdrawDto(operation.stickerId))
    is LiveStickerOperation.Place -> envelope.copy(
        stickerPlace = StickerPlaceDto(
            stickerId = operation.stickerId,
            imageId = operation.imageId,
            center = app.pritanix.feature.live.wire.PointDto(operation.center.x, operation.center.y, null, null),
            width = operation.width,
            rotationDegrees = operation.rotationDegrees,
            aspectRatio = operation.aspectRatio,
            // Fonts go out 1-based and frame styles and shape kinds as in stored revisions.
            text = operation.text?.let {
                // Example: a font at ordinal 2 goes out as 3; a null text leaves the whole
                // PlacedTextDto out, as do a null frame and a null shape.
                PlacedTextDto(it.text, it.font.ordinal + 1, it.textArgb, it.backgroundArgb, it.boxPadding, it.boxRoundness)
            },
            frame = operation.frame?.let { ImageFrameDto(it.argb, it.width, it.corner, it.style.ordinal) },
            shape = operation.shape?.let { PlacedShapeDto(it.kind.ordinal + 1, it.argb, it.strokeWidth, it.corner) },
        ),
    )
}

/** A raw deflate stream (no zlib header), as [app.pritanix.domain.live.FillGeometryCompression.inflate] reads it. */
internal fun deflate(bytes: ByteArray): ByteArray {
    // Passing true as nowrap makes java.util.zip write no zlib header or trailing checksum;
    // DEFAULT_COMPRESSION picks the library's default level.
    val deflater = Deflater(Deflater.DEFAULT_COMPRESSION, true)
    // The finally block releases the Deflater's native memory even when deflating throws.
    try {
        deflater.setInput(bytes)
        // finish marks the input complete, so the loop drains the whole stream instead of waiting
        // for more input.
        deflater.finish()
        val out = ByteArrayOutputStream()
        // The buffer size changes only how many rounds the loop takes, not the output.
        val buffer = ByteArray(8192)
        // Each round writes however many bytes deflate produced, possibly zero, until the stream
        // reports finished.
        while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer))
        return out.toByteArray()
    } finally {
        // After end the Deflater cannot be used again, so each call creates its own.
        deflater.end()
    }
}
