package app.pritanix.feature.live

import androidx.lifecycle.WeakReference
import app.pritanix.core.drawing.BrushRecipeJson
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.identity.KeystorePeerSigner
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.drawing.validGlitterColors
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.live.LiveFailure
import app.pritanix.domain.live.LiveFillAssembler
import app.pritanix.domain.live.LiveFillChunk
import app.pritanix.domain.live.LiveFillOperation
import app.pritanix.domain.live.LiveImageChunk
import app.pritanix.domain.live.LiveInviteAnswerListener
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.LiveStrokeOperation
import app.pritanix.domain.live.PeerAuthentication
import app.pritanix.domain.live.PeerChallenge
import app.pritanix.domain.live.PeerIdentity
import app.pritanix.domain.live.SignalNudgeListener
import app.pritanix.feature.live.wire.AuthResponseDto
import app.pritanix.feature.live.wire.HeartbeatPongDto
import app.pritanix.feature.live.wire.IdeaRollDto
import app.pritanix.feature.live.wire.LinkProbeDto
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Handles every frame arriving on a peer link. Each frame is filtered in a fixed order: note and
 * room, then sender, then the pre-auth gate, then the payload branches. A frame carrying several
 * payloads is handled only by the first branch that matches.
 */
class LiveSessionController(
    val signer: KeystorePeerSigner,
    val stickers: StickerRepositoryImpl,
    val usage: UsageRecorderImpl,
    /** Handed to [PeerAuthentication.verify] with every auth response. */
    val ledger: WeakReference,
) : SignalNudgeListener, LiveInviteAnswerListener {
    /** Answers challenges with a throwaway key instead of the device key. */
    var forgeSignatures: Boolean = false

    /**
     * Reset to 6 each time a peer authenticates.
     */
    @Volatile var retriesLeft: Int = 6

    /** Connection state and link statistics. */
    val _diagnostics =
        MutableStateFlow(LiveDiagnostics(ConnectionState.IDLE))
    /**
     * Read-only view of the diagnostics. Only this class writes through _diagnostics.
     */
    val diagnostics: StateFlow<LiveDiagnostics> = _diagnostics.asStateFlow()

    /** Idea rolls sent by peers that are in the current room. */
    val _incomingIdeaRolls = MutableSharedFlow<IdeaRollDto>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * No overflow policy is given, so once subscribers leave the 8 buffered slots full, tryEmit
     * returns false and that commit is lost.
     */
    val _commits =
        MutableSharedFlow<RoomCommit>(
            replay = 0, extraBufferCapacity = 8,
        )

    // Device ids of the peers in each room, keyed by room id.
    val roomMembers = ConcurrentHashMap<String, MutableSet<String>>()

    // Keyed by peer device id; cleared once that peer authenticates.
    val rebuilds = ConcurrentHashMap<String, Any>()

    /**
     * A SupervisorJob keeps one failing heartbeat coroutine from cancelling the heartbeats of
     * other links.
     */
    val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    suspend fun onFrame(
        link: PeerLink,
        bs: ByteArray,
        session: LiveSession,
        localUserId: String,
        localDeviceId: String,
    ) {
        val peer = link.peer
        val connection = link.connection
        // Counts every frame, including undecodable and dropped ones.
        _diagnostics.update { it.copy(framesReceived = it.framesReceived + 1) }
        // The delay to the first frame is measured once per link, and only when the channel open
        // time is known (not 0).
        if (link.firstFrameAtMillis == 0L && link.channelOpenedAtMillis != 0L) {
            link.firstFrameAtMillis = System.currentTimeMillis()
            log(
                "first frame from ${link.peer.deviceId.take(8)} " +
                    "${link.firstFrameAtMillis - link.channelOpenedAtMillis}ms after the channel opened",
            )
        }
        if (link.restarted) {
            link.restarted = false
            log("link to ${link.peer.deviceId.take(8)} carrying frames again")
        }
        // Refreshed before decoding, so even a frame that is later dropped proves the link is
        // alive.
        link.lastSeenMillis = System.currentTimeMillis()
        val dto = LiveProtocol.decode(bs)
        if (dto == null) {
            log("undecodable frame dropped")
            return
        }
        val viewingNoteId = getViewingNoteId()
        val roomId = getRoomId()

        // Canvas frames that belong to another note or room are not drawn here.
        val isCanvasFrame = dto.strokeBegin != null || dto.strokePoints != null || dto.strokeEnd != null ||
            dto.strokeCancel != null || dto.stickerPlace != null || dto.stickerWithdraw != null ||
            dto.stickerImageChunk != null || dto.fillBegin != null || dto.fillChunk != null ||
            dto.fillWithdraw != null || dto.styleEdit != null || dto.styleWithdraw != null ||
            dto.ideaRoll != null
        // The check is skipped when either side's id is blank. A frame with an empty noteId passes
        // whatever note is being viewed.
        val elsewhere = when {
            !isCanvasFrame -> null
            dto.noteId.isNotBlank() && viewingNoteId.isNotBlank() && dto.noteId != viewingNoteId -> "another note"
            dto.roomId.isNotBlank() && roomId.isNotBlank() && dto.roomId != roomId -> "another room"
            else -> null
        }
        if (elsewhere != null) {
            log("frame for $elsewhere dropped")
            return
        }
        // Canvas frames are attributed to the device at the other end of this link only.
        if (isCanvasFrame && dto.senderDeviceId.isNotEmpty() &&
            (dto.senderDeviceId != peer.deviceId || dto.senderUserId != peer.userId)
        ) {
            log("frame from ${peer.deviceId.take(8)} naming another sender dropped")
            return
        }

        // Only the kinds listed here are stopped at this point. Strokes, stickers and images are
        // refused later in their own branches. Hello, probes, challenges, pongs and auth responses
        // must get through, because they build the authenticated link.
        if (!link.authenticated) {
            val kind = when {
                dto.roomInvite != null -> "room invite"
                dto.roomJoin != null -> "room join"
                dto.roomLeave != null -> "room leave"
                dto.roomCommitted != null -> "room committed"
                dto.liveComment != null -> "live comment"
                dto.ideaRoll != null -> "idea roll"
                dto.roomClosed != null -> "room closed"
                dto.fillBegin != null -> "fill begin"
                dto.fillChunk != null -> "fill chunk"
                dto.fillWithdraw != null -> "fill withdraw"
                dto.styleEdit != null -> "style edit"
                dto.styleWithdraw != null -> "style withdraw"
                dto.heartbeatPing != null -> "heartbeat"
                else -> null
            }
            if (kind != null) {
                log("$kind before auth dropped")
                return
            }
        }

        // Probes run before and after auth. A new probe is echoed back with the same index and
        // nonce and echo set to true. An echo removes the stored send time even when its nonce
        // does not match, but only a matching nonce logs a round trip.
        val linkProbe = dto.linkProbe
        if (linkProbe != null) {
            val now = System.currentTimeMillis()
            val index = linkProbe.index
            if (!linkProbe.echo) {
                val channelOpenedAtMillis = link.channelOpenedAtMillis
                log(
                    "probe $index from ${link.peer.deviceId.take(8)} arrived " +
                        if (channelOpenedAtMillis == 0L) {
                            "before our channel opened"
                        } else {
                            "${now - channelOpenedAtMillis}ms after our channel opened"
                        },
                )
                link.connection.send(
                    LiveProtocol.encode(
                        envelope(session, localUserId, localDeviceId).copy(
                            linkProbe = LinkProbeDto(linkProbe.index, linkProbe.nonce, true),
                        ),
                    ),
                )
                return
            }
            val sentAtMillis = link.probeSentAtMillis.remove(index)
            if (sentAtMillis != null && linkProbe.nonce == link.probeNonce) {
                log("probe $index to ${link.peer.deviceId.take(8)} round trip ${now - sentAtMillis}ms")
            }
            return
        }

        val protocolVersion = dto.protocolVersion
        // Built for every frame but applied only at the stroke branch below, after all other
        // payload kinds have had their turn.
        val strokeOperation: LiveStrokeOperation? = run {
            val strokeBegin = dto.strokeBegin
            val strokePoints = dto.strokePoints
            val strokeEnd = dto.strokeEnd
            val strokeCancel = dto.strokeCancel
            when {
                strokeBegin != null -> {
                    val brushVersion = strokeBegin.brushVersion
                    // Wire codes 0 to 14. Any other code rejects the whole stroke.
                    val tool = when (strokeBegin.tool) {
                        0 -> Tool.BRUSH
                        1 -> Tool.ERASER
                        2 -> Tool.PEN
                        3 -> Tool.HIGHLIGHTER
                        4 -> Tool.FILL
                        5 -> Tool.PENCIL
                        6 -> Tool.MARKER
                        7 -> Tool.AIRBRUSH
                        8 -> Tool.CALLIGRAPHY
                        9 -> Tool.CRAYON
                        10 -> Tool.NEON
                        11 -> Tool.CHALK
                        12 -> Tool.RAINBOW
                        13 -> Tool.WATERCOLOUR
                        14 -> Tool.GLITTER
                        else -> null
                    }
                    // Uses the protocol version carried in this frame, not the one negotiated for
                    // the link. Glitter colours need version 4.
                    if (tool == null || strokeBegin.width <= 0f || strokeBegin.strokeId.isEmpty() ||
                        (strokeBegin.glitterColorsArgb.isNotEmpty() && protocolVersion < 4)
                    ) {
                        return@run null
                    }
                    if (!validGlitterColors(
                            tool,
                            brushVersion.coerceAtLeast(1),
                            strokeBegin.colorArgb,
                            strokeBegin.glitterColorsArgb,
                        )
                    ) {
                        return@run null
                    }
                    // Brush recipes arrive only from protocol 5 on.
                    val recipe = if (strokeBegin.brushRecipeJson.isEmpty()) {
                        null
                    } else {
                        // A recipe sent below protocol 5, or one that does not decode, rejects the
                        // stroke rather than drawing without it.
                        if (protocolVersion < 5) return@run null
                        BrushRecipeJson.decode(strokeBegin.brushRecipeJson) ?: return@run null
                    }
                    // This compares against the raw brushVersion, not the coerced one. A stroke
                    // sent with brushVersion 0 whose recipe says baseVersion 1 is rejected.
                    if (recipe != null && (recipe.baseTool != tool || recipe.baseVersion != brushVersion)) {
                        return@run null
                    }
                    LiveStrokeOperation.Begin(
                        strokeBegin.strokeId,
                        tool,
                        strokeBegin.colorArgb,
                        strokeBegin.width,
                        strokeBegin.points.map {
                            NormalizedPoint(it.x, it.y, it.pressure, it.timeOffsetMillis)
                        },
                        brushVersion.coerceAtLeast(1),
                        strokeBegin.glitterColorsArgb,
                        recipe,
                    )
                }
                // Points, End and Cancel with an empty strokeId become null. With no other
                // payload, the frame then falls through to the final authResponse check and is
                // ignored.
                strokePoints != null ->
                    if (strokePoints.strokeId.isNotEmpty()) {
                        LiveStrokeOperation.Points(
                            strokePoints.strokeId,
                            strokePoints.points.map {
                                NormalizedPoint(it.x, it.y, it.pressure, it.timeOffsetMillis)
                            },
                        )
                    } else {
                        null
                    }
                strokeEnd != null ->
                    if (strokeEnd.strokeId.isNotEmpty()) LiveStrokeOperation.End(strokeEnd.strokeId) else null
                strokeCancel != null ->
                    if (strokeCancel.strokeId.isNotEmpty()) LiveStrokeOperation.Cancel(strokeCancel.strokeId) else null
                else -> null
            }
        }

        val stickerImageChunk = dto.stickerImageChunk
        val imageChunk = if (stickerImageChunk != null && stickerImageChunk.imageId.isNotEmpty()) {
            LiveImageChunk(
                stickerImageChunk.imageId,
                stickerImageChunk.data,
                stickerImageChunk.index,
                stickerImageChunk.count,
            )
        } else {
            null
        }
        val stickerOperation = StrokeCodec.decode(dto)

        // Replies with the ping's nonce. Pings before auth were already dropped by the gate.
        if (dto.heartbeatPing != null) {
            val reply = envelope(session, localUserId, localDeviceId)
            connection.send(
                LiveProtocol.encode(
                    reply.copy(heartbeatPong = HeartbeatPongDto(dto.heartbeatPing!!.nonce)),
                ),
            )
            return
        }
        // Nothing to do, because lastSeenMillis was already refreshed above.
        if (dto.heartbeatPong != null) {
            return
        }

        val hello = dto.hello
        if (hello != null) {
            val supported = hello.supportedProtocolVersions
            // Our own list order sets the preference. The first of our versions that the peer also
            // lists wins.
            val version = LiveProtocol.SUPPORTED_PROTOCOL_VERSIONS.firstOrNull { it in supported }
            if (version == null) {
                log("peer speaks no version this build understands")
                _diagnostics.update { it.copy(state = ConnectionState.FAILED) }
                drop(link, false)
                return
            }
            link.protocolVersion = version
            // Records only whether the peer listed geometry kind 3.
            link.readsDeflatedFills = hello.fillGeometryKinds.contains(3)
            link.supportsComments = hello.supportsComments
            link.supportsIdeaRolls = hello.supportsIdeaRolls
            // Link capabilities changed, so the room peer list is published again.
            publishRoomPeers()
            return
        }

        val roomInvite = dto.roomInvite
        if (roomInvite != null) {
            onRoomInvite(link, roomInvite.roomId, session, localUserId, localDeviceId)
            return
        }
        val roomJoin = dto.roomJoin
        if (roomJoin != null) {
            onRoomJoin(link, roomJoin.roomId)
            return
        }
        val roomLeave = dto.roomLeave
        if (roomLeave != null) {
            onRoomLeave(link, roomLeave.roomId, roomLeave.keepsWork)
            return
        }
        val roomCommitted = dto.roomCommitted
        if (roomCommitted != null) {
            // Commits are emitted only for the room currently open. A blank room id is ignored.
            if (roomCommitted.roomId.isNotBlank() && roomCommitted.roomId == getRoomId()) {
                val from = link.peer
                _commits.tryEmit(
                    RoomCommit(
                        from.deviceId,
                        from.userId,
                        roomCommitted.markIds.toSet(),
                        roomCommitted.commentIds.toSet(),
                    ),
                )
                log("${link.peer.deviceId.take(8)} posted ${roomCommitted.markIds.size} marks")
            }
            return
        }
        val liveComment = dto.liveComment
        if (liveComment != null) {
            onLiveComment(link, dto, liveComment)
            return
        }
        val ideaRoll = dto.ideaRoll
        if (ideaRoll != null) {
            // With no current room entry, members is null and the roll is dropped.
            val members = roomMembers[getRoomId()]
            if (members != null && link.peer.deviceId in members) {
                _incomingIdeaRolls.tryEmit(ideaRoll)
                return
            }
            log("idea roll dropped (sender not in room)")
            return
        }
        val roomClosed = dto.roomClosed
        if (roomClosed != null) {
            // Removes only this sender from that room, not the whole room entry.
            roomMembers[roomClosed.roomId]?.remove(link.peer.deviceId)
            publishRoomPeers()
            val reason = roomClosed.reason.takeUnless { it.isBlank() }?.let { " ($it)" }
            log("the drawing in room ${roomClosed.roomId.take(8)} ended${reason ?: ""}")
            return
        }

        val authChallenge = dto.authChallenge
        if (authChallenge != null) {
            // Any exception from building the challenge turns into a dropped frame rather than
            // escaping onFrame.
            val challenge = runCatching {
                PeerChallenge(
                    session.sessionId,
                    peer.deviceId,
                    localUserId,
                    authChallenge.nonce,
                    authChallenge.expiresAtMillis,
                )
            }.getOrNull()
            if (challenge == null) {
                log("malformed challenge dropped")
                return
            }
            val challengedAtMillis = System.currentTimeMillis()
            // Signs with a fresh secp256r1 key made for this one challenge, so the signature never
            // comes from the device key.
            val signed = if (forgeSignatures) {
                val preimage = challenge.preimage()
                val generator = KeyPairGenerator.getInstance("EC")
                generator.initialize(ECGenParameterSpec("secp256r1"))
                val keyPair = generator.generateKeyPair()
                val signature = Signature.getInstance("SHA256withECDSA")
                signature.initSign(keyPair.private)
                signature.update(preimage)
                val forged = signature.sign()
                log("signing with a forged key on purpose")
                AppResult.Success(forged)
            } else {
                signer.sign(challenge.preimage())
            }
            // On a signing failure nothing is sent, and the peer's challenge goes unanswered.
            when (signed) {
                is AppResult.Success -> {
                    connection.send(
                        LiveProtocol.encode(
                            envelope(session, localUserId, localDeviceId).copy(
                                authResponse = AuthResponseDto(signed.value),
                            ),
                        ),
                    )
                    log(
                        "answered ${peer.deviceId.take(8)}'s challenge in " +
                            "${System.currentTimeMillis() - challengedAtMillis}ms",
                    )
                }
                is AppResult.Failure -> log("cannot sign: ${signed.error}")
            }
            return
        }

        if (dto.fillBegin != null) {
            // Fills need both auth and a negotiated link version of at least 3. The version comes
            // from hello, not from this frame.
            if (link.authenticated && link.protocolVersion >= 3) {
                val fillBegin = dto.fillBegin
                val begin = if (fillBegin != null && fillBegin.fillId.isNotBlank() &&
                    fillBegin.authorUserId.isNotBlank() && fillBegin.authorDeviceId.isNotBlank()
                ) {
                    LiveFillOperation.Begin(
                        fillBegin.gridWidth,
                        fillBegin.gridHeight,
                        fillBegin.algorithmVersion,
                        fillBegin.colorArgb,
                        fillBegin.totalBytes,
                        fillBegin.chunkCount,
                        fillBegin.geometryKind,
                        fillBegin.fillId,
                        fillBegin.authorUserId,
                        fillBegin.authorDeviceId,
                        fillBegin.sha256,
                    )
                } else {
                    null
                }
                if (begin == null) {
                    log("malformed fill begin dropped")
                    return
                }
                // The declared author must be the authenticated peer on this link.
                if (begin.authorUserId == link.peer.userId && begin.authorDeviceId == link.peer.deviceId) {
                    // At most 4 fills may be assembling per link. A repeated Begin for an id
                    // already assembling does not count against the cap. It replaces that
                    // assembler and restarts its timer.
                    if (link.fillAssemblies.size >= 4 && !link.fillAssemblies.containsKey(begin.fillId)) {
                        log("too many in-flight peer fills")
                        return
                    }
                    link.fillAssemblies[begin.fillId] = LiveFillAssembler(begin)
                    link.fillStarted[begin.fillId] = System.currentTimeMillis()
                    log("fill ${begin.fillId.take(8)} begins: ${begin.totalBytes} bytes")
                    return
                }
                log("fill author does not match authenticated peer")
                return
            }
            log("fill begin before v3 auth dropped")
            return
        }
        if (dto.fillChunk != null) {
            if (link.authenticated && link.protocolVersion >= 3) {
                val fillChunk = dto.fillChunk
                // A chunk needs count > 0, 0 <= index < count, and non-empty data.
                val chunk = if (fillChunk != null && fillChunk.fillId.isNotBlank() && fillChunk.count > 0 &&
                    fillChunk.index >= 0 && fillChunk.index < fillChunk.count && fillChunk.data.isNotEmpty()
                ) {
                    LiveFillChunk(fillChunk.fillId, fillChunk.data, fillChunk.index, fillChunk.count)
                } else {
                    null
                }
                if (chunk == null) {
                    log("malformed fill chunk dropped")
                    return
                }
                // Chunks whose Begin was never accepted, or was withdrawn or completed, have no
                // assembler.
                val assembler = link.fillAssemblies[chunk.fillId]
                if (assembler == null) {
                    log("orphan fill chunk dropped")
                    return
                }
                // Both Invalid and Complete remove the assembler, so any later chunk for that
                // fillId is an orphan.
                when (val result = assembler.accept(chunk)) {
                    LiveFillAssembler.Result.InProgress -> Unit
                    LiveFillAssembler.Result.Invalid -> {
                        link.fillAssemblies.remove(chunk.fillId)
                        log("invalid peer fill transfer dropped")
                    }
                    is LiveFillAssembler.Result.Complete -> {
                        link.fillAssemblies.remove(chunk.fillId)
                        val startedAtMillis = link.fillStarted.remove(chunk.fillId)
                        val arrivedAtMillis = System.currentTimeMillis()
                        val sender = dto.senderDeviceId.takeIf { it.isNotEmpty() }
                            ?.let { PeerIdentity(dto.senderUserId, it) }
                        editCanvas { it.applyRemoteFill(link, sender, result) }
                        // Null when no start time was recorded for this fillId.
                        val transferMillis = startedAtMillis?.let { arrivedAtMillis - it }
                        val applyMillis = System.currentTimeMillis() - arrivedAtMillis
                        log(
                            "fill ${chunk.fillId.take(8)} arrived in ${transferMillis}ms, " +
                                "applied in ${applyMillis}ms",
                        )
                    }
                }
                return
            }
            log("fill chunk before v3 auth dropped")
            return
        }
        if (dto.styleEdit != null) {
            if (link.authenticated && link.protocolVersion >= 3) {
                val styleEdit = dto.styleEdit
                val edit = if (styleEdit != null) {
                    runCatching {
                        StyleEdit(
                            styleEdit.colorArgb,
                            styleEdit.editId,
                            styleEdit.authorUserId,
                            styleEdit.authorDeviceId,
                            styleEdit.targetId,
                        )
                    }.getOrNull()
                } else {
                    null
                }
                if (edit == null) {
                    log("malformed style edit dropped")
                    return
                }
                val sender = dto.senderDeviceId.takeIf { it.isNotEmpty() }
                    ?.let { PeerIdentity(dto.senderUserId, it) }
                editCanvas { it.applyRemoteStyleEdit(link, sender, edit) }
                return
            }
            log("style edit before v3 auth dropped")
            return
        }
        if (dto.styleWithdraw != null) {
            if (link.authenticated && link.protocolVersion >= 3) {
                val editId = dto.styleWithdraw?.editId?.takeUnless { it.isBlank() }
                if (editId == null) {
                    log("malformed style withdraw dropped")
                    return
                }
                editCanvas { it.withdrawRemoteStyleEdit(link, editId) }
                return
            }
            log("style withdraw before v3 auth dropped")
            return
        }
        if (dto.fillWithdraw != null) {
            if (link.authenticated && link.protocolVersion >= 3) {
                val fillId = dto.fillWithdraw?.fillId?.takeUnless { it.isBlank() }
                if (fillId == null) {
                    log("malformed fill withdraw dropped")
                    return
                }
                // A partial transfer is discarded as well, so chunks still in flight for it become
                // orphans.
                link.fillAssemblies.remove(fillId)
                editCanvas { it.withdrawRemoteFill(link, fillId) }
                return
            }
            log("fill withdraw before v3 auth dropped")
            return
        }
        if (strokeOperation != null) {
            if (!link.authenticated) {
                log("stroke before auth dropped")
                return
            }
            val sender = dto.senderDeviceId.takeIf { it.isNotEmpty() }
                ?.let { PeerIdentity(dto.senderUserId, it) }
            editCanvas { it.applyRemoteStroke(peer, sender, strokeOperation) }
            return
        }
        if (imageChunk != null) {
            if (!link.authenticated) {
                log("image before auth dropped")
                return
            }
            // accept returns the updated assembly state, with bytes that stay null until every
            // chunk of the image has arrived.
            val (assembly, bytes) = link.images.accept(imageChunk)
            // The state must be stored back even when incomplete, or the chunks received so far
            // are lost.
            link.images = assembly
            if (bytes == null) {
                return
            }
            when (val stored = stickers.savePeerImage(imageChunk.imageId, bytes)) {
                is AppResult.Success -> Unit
                is AppResult.Failure -> log("peer image rejected: ${stored.error}")
            }
            return
        }
        if (stickerOperation != null) {
            if (!link.authenticated) {
                log("image op before auth dropped")
                return
            }
            val sender = dto.senderDeviceId.takeIf { it.isNotEmpty() }
                ?.let { PeerIdentity(dto.senderUserId, it) }
            editCanvas { it.applyRemoteSticker(peer, sender, stickerOperation) }
            return
        }
        // Any other frame that reaches here is ignored.
        if (dto.authResponse == null) {
            return
        }

        // A response is accepted only while a challenge we sent is outstanding.
        val outstanding = link.outstanding
        if (outstanding == null) {
            log("unsolicited auth response dropped")
            return
        }
        val rejection = PeerAuthentication.verify(
            outstanding,
            dto.authResponse!!.signature,
            peer.identityPublicKey,
            System.currentTimeMillis(),
            ledger,
        )
        // A rejected response fails the session state and drops the link.
        if (rejection != null) {
            log("peer refused: $rejection")
            _diagnostics.update {
                it.copy(
                    state = ConnectionState.FAILED,
                    rejection = rejection,
                    failure = LiveFailure.PEER_REFUSED,
                )
            }
            drop(link, false)
            return
        }
        // Clearing outstanding makes a repeated response arrive as unsolicited and be dropped.
        link.authenticated = true
        link.outstanding = null
        link.lastSeenMillis = System.currentTimeMillis()
        // Any heartbeat left from an earlier authentication of this link is cancelled before a new
        // one starts, so only one runs per link.
        link.heartbeat?.cancel()
        link.heartbeat = sessionScope.launch {
            sendHeartbeats(link, session, localUserId, localDeviceId)
        }
        announceRoom(link, session, localUserId, localDeviceId)
        // A successful authentication restores the full retry budget.
        retriesLeft = 6
        // This peer's pending rebuild entry is cleared now that it has authenticated.
        rebuilds.remove(peer.deviceId)
        usage.count("live_peers")
        log(
            "peer ${peer.deviceId.take(8)} authenticated (" +
                "${System.currentTimeMillis() - link.challengedAtMillis}ms after challenging)",
        )
        _diagnostics.update {
            it.copy(
                state = ConnectionState.CONNECTED,
                provenCount = proven(),
                provenIdentities = provenIdentities(),
                authenticated = true,
                failure = null,
                connectedAtMillis = System.currentTimeMillis(),
            )
        }

        // Reports whether the selected candidate pair goes direct or through a relay.
        val path = suspendCancellableCoroutine<String?> { continuation ->
            connection.connection.getStats { report ->
                continuation.resume(connection.selectedPath(report))
            }
        }
        // onFrame reaches this point only after the stats callback fires. A null path leaves the
        // diagnostics path unchanged. The link counts as relayed when the path text contains
        // "relay".
        if (path != null) {
            link.relayedPath = path.contains("relay")
            usage.count(if (link.relayedPath == true) "live_link_turn" else "live_link_direct")
            log("path $path")
            _diagnostics.update { it.copy(path = path) }
        }
    }
}
