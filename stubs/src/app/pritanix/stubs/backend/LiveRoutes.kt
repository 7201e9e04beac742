// Part of the stand-in for the app's backend (see LocalBackend.kt): live sessions, their signal relay
// (HTTP and the room WebSocket of data/live/LiveRoomSockets), and live invites (offer, candidates, answer).
// Room frames sent to the app: {"event":"present","deviceIds":[…]}, {"event":"arrived","member":{…}},
// {"event":"left","deviceId":…,"clean":…}, {"event":"signal","signal":{…SignalDto}},
// {"event":"refused","code":…,"toDeviceId":…}; frames from the app: {"toDeviceId","messageType","payload"}.
package app.pritanix.stubs.backend

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

class LiveMemberRecord(val userId: String, val deviceId: String, val identityPublicKey: String)

class SignalRecord(
    val messageId: String, val from: String, val to: String, val type: String, val payload: String,
    val createdAt: Long, val expiresAt: Long,
)

class LiveSession(
    val id: String, val conversationId: String, val noteId: String?, val roomId: String,
    val initiatorDeviceId: String, val createdAt: Long, val expiresAt: Long,
) {
    val members = linkedMapOf<String, LiveMemberRecord>()
    val signals = mutableListOf<SignalRecord>()
    val sockets = linkedMapOf<String, WebSocket>()
}

class LiveInvite(
    val id: String, val roomId: String, val negotiationId: String, val conversationId: String, val noteId: String,
    val fromUser: String, val fromDevice: String, val toUser: String, val toDevice: String, val offer: String,
    val expiresAt: Long, val sessionId: String,
) {
    var status = "PENDING"
    val offerCandidates = mutableListOf<String>()
    val answerCandidates = mutableListOf<String>()
    var answer: String? = null
    var acceptedAt: Long? = null
}

object LiveRoutes {

    private fun BackendState.session(id: String, c: Call): LiveSession {
        val session = liveSessions[id] ?: notFound()
        memberConversation(session.conversationId, c.user.userId)
        ensure(session.expiresAt > now(), 410, "SESSION_EXPIRED")
        return session
    }

    private fun BackendState.sessionView(session: LiveSession) = mapOf(
        "sessionId" to session.id, "conversationId" to session.conversationId, "noteId" to session.noteId,
        "roomId" to session.roomId, "initiatorDeviceId" to session.initiatorDeviceId, "createdAt" to session.createdAt,
        "expiresAt" to session.expiresAt, "serverTimeMillis" to now(),
        "members" to session.members.values.map { memberView(it) },
    )

    private fun memberView(m: LiveMemberRecord) = mapOf("userId" to m.userId, "deviceId" to m.deviceId, "identityPublicKey" to m.identityPublicKey)

    private fun signalView(s: SignalRecord) = mapOf(
        "messageId" to s.messageId, "fromDeviceId" to s.from, "messageType" to s.type, "payload" to s.payload,
        "createdAt" to s.createdAt, "expiresAt" to s.expiresAt,
    )

    private fun LiveSession.broadcast(frame: Map<String, Any?>, except: String?) {
        val text = json(frame).toString()
        sockets.filterKeys { it != except }.values.forEach { it.send(text) }
    }

    /** Queues a signal for [to] and hands it over the socket when [to] is in the room. */
    private fun BackendState.relay(session: LiveSession, from: String, to: String, type: String, payload: String): Boolean {
        ensure(to in session.members, 404, "NOT_A_PARTICIPANT")
        ensure(payload.length <= MAX_SIGNAL, 413, "SIGNAL_TOO_LARGE")
        val now = now()
        val signal = SignalRecord(id("sig"), from, to, type, payload, now, now + SIGNAL_LIFETIME)
        session.signals += signal
        val socket = session.sockets[to]
        if (socket != null) {
            socket.send(json(mapOf("event" to "signal", "signal" to signalView(signal))).toString())
        } else {
            pushDevice(to, mapOf(
                "eventType" to "SILENT_SIGNAL_NUDGE", "sessionId" to session.id, "conversationId" to session.conversationId,
                "noteId" to (session.noteId ?: ""), "fromDeviceId" to from, "messageType" to type,
            ))
        }
        return socket != null
    }

    private fun BackendState.invite(id: String, c: Call): LiveInvite {
        val invite = liveInvites[id] ?: throw ApiError(404, "INVITE_NOT_FOUND")
        val me = c.user.userId
        ensure(invite.fromUser == me || invite.toUser == me, 404, "INVITE_NOT_FOUND")
        if (invite.status == "PENDING" && invite.expiresAt <= now()) invite.status = "EXPIRED"
        return invite
    }

    fun register(b: LocalBackend) {
        val s = b.state

        b.route("POST", "/api/v1/conversations/{conversationId}/live-sessions") { c ->
            val device = c.device
            val conversation = s.memberConversation(c.param("conversationId"), c.user.userId)
            val noteId = c.stringOrNull("noteId")
            noteId?.let { ensure(s.memberNote(it, c.user.userId).conversationId == conversation.id, 404, "NOT_FOUND") }
            val seconds = (c.intOrNull("expiresInSeconds") ?: DEFAULT_SESSION_SECONDS).coerceIn(60, MAX_SESSION_SECONDS)
            val session = s.liveSessions.values.firstOrNull {
                it.conversationId == conversation.id && it.noteId == noteId && noteId != null && it.expiresAt > s.now()
            } ?: LiveSession(s.id("live"), conversation.id, noteId, s.id("room"), device.deviceId, s.now(), s.now() + seconds * 1000L)
                .also { s.liveSessions[it.id] = it }
            session.members.getOrPut(device.deviceId) { LiveMemberRecord(device.userId, device.deviceId, device.identityPublicKey) }
            s.sessionView(session)
        }
        b.route("GET", "/api/v1/live-sessions/{sessionId}") { c -> s.sessionView(s.session(c.param("sessionId"), c)) }
        b.route("POST", "/api/v1/live-sessions/{sessionId}/members") { c ->
            val session = s.session(c.param("sessionId"), c)
            val device = c.device
            if (device.deviceId !in session.members) {
                val member = LiveMemberRecord(device.userId, device.deviceId, device.identityPublicKey)
                session.members[device.deviceId] = member
                session.broadcast(mapOf("event" to "arrived", "member" to memberView(member)), device.deviceId)
            }
            s.sessionView(session)
        }
        b.route("GET", "/api/v1/live-sessions/{sessionId}/sync") { c ->
            val session = s.session(c.param("sessionId"), c)
            val me = c.device.deviceId
            ensure(me in session.members, 403, "NOT_A_PARTICIPANT")
            val after = c.query("after")?.toLongOrNull() ?: 0
            val now = s.now()
            mapOf(
                "session" to s.sessionView(session),
                "signals" to session.signals.filter { it.to == me && it.createdAt > after && it.expiresAt > now }.map { signalView(it) },
            )
        }
        b.route("POST", "/api/v1/live-sessions/{sessionId}/signals") { c ->
            val session = s.session(c.param("sessionId"), c)
            val me = c.device.deviceId
            ensure(me in session.members, 403, "NOT_A_PARTICIPANT")
            s.relay(session, me, c.string("toDeviceId"), c.string("messageType"), c.string("payload"))
            Unit
        }
        b.route("POST", "/api/v1/live-sessions/{sessionId}/ice") { c ->
            val session = s.session(c.param("sessionId"), c)
            // Loopback peers need no STUN or TURN server.
            mapOf("iceServers" to emptyList<Any>(), "expiresAt" to session.expiresAt)
        }

        // ---- live invites ----
        b.route("POST", "/api/v1/conversations/{conversationId}/live-invites") { c ->
            val me = c.user.userId
            val device = c.device
            val conversation = s.memberConversation(c.param("conversationId"), me)
            val note = s.memberNote(c.string("noteId"), me)
            ensure(note.conversationId == conversation.id, 404, "NOT_FOUND")
            val toDevice = c.stringOrNull("toDeviceId")?.let { s.devices[it] }
                ?: conversation.members.keys.filter { it != me }.flatMap { s.activeDevices(it) }.maxByOrNull { it.createdAt }
            ensure(toDevice != null && toDevice.revokedAt == null && toDevice.userId in conversation.members && toDevice.userId != me, 404, "NO_RECIPIENT")
            val session = s.liveSessions.values.firstOrNull { it.noteId == note.id && it.expiresAt > s.now() }
                ?: LiveSession(s.id("live"), conversation.id, note.id, c.stringOrNull("roomId") ?: s.id("room"), device.deviceId, s.now(), s.now() + DEFAULT_SESSION_SECONDS * 1000L)
                    .also { s.liveSessions[it.id] = it }
            session.members.getOrPut(device.deviceId) { LiveMemberRecord(me, device.deviceId, device.identityPublicKey) }
            val invite = LiveInvite(
                s.id("linv"), session.roomId, s.id("neg"), conversation.id, note.id, me, device.deviceId,
                toDevice!!.userId, toDevice.deviceId, c.string("offer"), s.now() + INVITE_MILLIS, session.id,
            )
            invite.offerCandidates += c.strings("candidates")
            s.liveInvites[invite.id] = invite
            s.push(listOf(toDevice.userId), mapOf(
                "eventType" to "LIVE_INVITE", "inviteId" to invite.id, "noteId" to note.id,
                "expiresAt" to invite.expiresAt.toString(), "conversationId" to conversation.id, "roomId" to invite.roomId,
                "senderUserId" to me, "senderDisplayName" to s.name(me),
            ))
            mapOf(
                "inviteId" to invite.id, "roomId" to invite.roomId, "negotiationId" to invite.negotiationId,
                "expiresAt" to invite.expiresAt, "toUserId" to toDevice.userId, "toDeviceId" to toDevice.deviceId,
                "toIdentityPublicKey" to toDevice.identityPublicKey,
            )
        }
        b.route("GET", "/api/v1/live-invites/{inviteId}/bootstrap") { c ->
            val invite = s.invite(c.param("inviteId"), c)
            ensure(invite.toUser == c.user.userId, 403, "FORBIDDEN")
            ensure(invite.status == "PENDING", 410, "INVITE_" + invite.status)
            val from = s.devices[invite.fromDevice]
            mapOf(
                "inviteId" to invite.id, "roomId" to invite.roomId, "conversationId" to invite.conversationId,
                "noteId" to invite.noteId, "negotiationId" to invite.negotiationId, "fromUserId" to invite.fromUser,
                "fromDeviceId" to invite.fromDevice, "fromIdentityPublicKey" to (from?.identityPublicKey ?: ""),
                "sessionId" to invite.sessionId, "offer" to invite.offer, "candidates" to invite.offerCandidates,
                "candidateCount" to invite.offerCandidates.size, "expiresAt" to invite.expiresAt,
            )
        }
        b.route("POST", "/api/v1/live-invites/{inviteId}/candidates") { c ->
            val invite = s.invite(c.param("inviteId"), c)
            ensure(c.string("negotiationId") == invite.negotiationId, 409, "NEGOTIATION_MISMATCH")
            ensure(invite.status == "PENDING" || invite.status == "ACCEPTED", 410, "INVITE_" + invite.status)
            val list = if (c.user.userId == invite.fromUser) invite.offerCandidates else invite.answerCandidates
            c.strings("candidates").forEach { if (list.size < MAX_CANDIDATES) list += it }
            mapOf("inviteId" to invite.id, "negotiationId" to invite.negotiationId, "stored" to list.size, "limit" to MAX_CANDIDATES)
        }
        b.route("GET", "/api/v1/live-invites/{inviteId}/candidates") { c ->
            val invite = s.invite(c.param("inviteId"), c)
            val fromSender = c.user.userId != invite.fromUser
            val list = if (fromSender) invite.offerCandidates else invite.answerCandidates
            val after = (c.query("after")?.toIntOrNull() ?: 0).coerceIn(0, list.size)
            mapOf(
                "inviteId" to invite.id, "negotiationId" to invite.negotiationId,
                "fromDeviceId" to if (fromSender) invite.fromDevice else invite.toDevice,
                "firstIndex" to after, "candidates" to list.drop(after), "nextAfter" to list.size, "status" to invite.status,
            )
        }
        b.route("POST", "/api/v1/live-invites/{inviteId}/accept") { c ->
            val invite = s.invite(c.param("inviteId"), c)
            ensure(invite.toUser == c.user.userId, 403, "FORBIDDEN")
            ensure(c.string("negotiationId") == invite.negotiationId, 409, "NEGOTIATION_MISMATCH")
            ensure(invite.status == "PENDING", 410, "INVITE_" + invite.status)
            invite.status = "ACCEPTED"
            invite.answer = c.string("answer")
            invite.acceptedAt = s.now()
            invite.answerCandidates += c.strings("candidates")
            s.liveSessions[invite.sessionId]?.members?.getOrPut(c.device.deviceId) {
                LiveMemberRecord(c.user.userId, c.device.deviceId, c.device.identityPublicKey)
            }
            s.push(listOf(invite.fromUser), mapOf("eventType" to "LIVE_ANSWER_AVAILABLE", "inviteId" to invite.id))
            mapOf("inviteId" to invite.id, "negotiationId" to invite.negotiationId, "status" to invite.status, "acceptedAt" to invite.acceptedAt)
        }
        b.route("GET", "/api/v1/live-invites/{inviteId}/answer") { c ->
            val invite = s.invite(c.param("inviteId"), c)
            ensure(invite.fromUser == c.user.userId, 403, "FORBIDDEN")
            val to = s.devices[invite.toDevice]
            mapOf(
                "inviteId" to invite.id, "negotiationId" to invite.negotiationId, "status" to invite.status,
                "answer" to invite.answer, "candidates" to invite.answerCandidates, "nextAfter" to invite.answerCandidates.size,
                "acceptedAt" to invite.acceptedAt, "fromUserId" to invite.toUser, "fromDeviceId" to invite.toDevice,
                "fromIdentityPublicKey" to (to?.identityPublicKey ?: ""),
            )
        }
        b.route("POST", "/api/v1/live-invites/{inviteId}/ice") { c ->
            val invite = s.invite(c.param("inviteId"), c)
            mapOf("inviteId" to invite.id, "iceServers" to emptyList<Any>(), "expiresAt" to invite.expiresAt)
        }
        b.route("POST", "/api/v1/live-invites/{inviteId}/cancel") { c ->
            val invite = s.invite(c.param("inviteId"), c)
            val cancelled = invite.status == "PENDING"
            if (cancelled) {
                invite.status = "CANCELLED"
                val other = if (c.user.userId == invite.fromUser) invite.toUser else invite.fromUser
                s.push(listOf(other), mapOf("eventType" to "LIVE_INVITE_CANCEL", "inviteId" to invite.id))
            }
            mapOf("inviteId" to invite.id, "status" to invite.status, "cancelled" to cancelled)
        }
    }

    /** The room socket: the handshake carries the app's bearer token and device id. */
    fun upgrade(b: LocalBackend, request: RecordedRequest, path: String): MockResponse {
        val s = b.state
        val sessionId = path.removePrefix("/api/v1/live-sessions/").removeSuffix("/socket")
        val c = Call(request, emptyMap(), b)
        val device = try {
            c.device
        } catch (e: ApiError) {
            return LocalBackend.error(if (e.status == 401) 401 else 403, e.code)
        }
        val session = s.liveSessions[sessionId]
        if (session == null || session.expiresAt <= s.now()) return LocalBackend.error(410, "SESSION_EXPIRED")
        if (device.deviceId !in session.members) return LocalBackend.error(403, "NOT_A_PARTICIPANT")
        val deviceId = device.deviceId
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response): Unit = synchronized(s) {
                session.sockets.remove(deviceId)?.close(4409, "replaced")
                webSocket.send(json(mapOf("event" to "present", "deviceIds" to session.sockets.keys.toList())).toString())
                session.sockets[deviceId] = webSocket
                session.members[deviceId]?.let { session.broadcast(mapOf("event" to "arrived", "member" to memberView(it)), deviceId) }
            }

            override fun onMessage(webSocket: WebSocket, text: String): Unit = synchronized(s) {
                val frame = runCatching { Json.parseToJsonElement(text).jsonObject }.getOrNull()
                val to = frame?.get("toDeviceId")?.jsonPrimitive?.contentOrNull
                val type = frame?.get("messageType")?.jsonPrimitive?.contentOrNull
                val payload = frame?.get("payload")?.jsonPrimitive?.contentOrNull
                if (to == null || type == null || payload == null) {
                    webSocket.send(json(mapOf("event" to "refused", "code" to "MALFORMED", "toDeviceId" to to)).toString())
                    return@synchronized
                }
                try {
                    s.relay(session, deviceId, to, type, payload)
                } catch (e: ApiError) {
                    webSocket.send(json(mapOf("event" to "refused", "code" to e.code, "toDeviceId" to to)).toString())
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
                gone(webSocket, code == 1000)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                gone(webSocket, false)
            }

            private fun gone(webSocket: WebSocket, clean: Boolean): Unit = synchronized(s) {
                if (session.sockets[deviceId] === webSocket) {
                    session.sockets.remove(deviceId)
                    session.broadcast(mapOf("event" to "left", "deviceId" to deviceId, "clean" to clean), null)
                }
            }
        })
    }

    const val DEFAULT_SESSION_SECONDS = 60 * 60
    const val MAX_SESSION_SECONDS = 6 * 60 * 60
    const val SIGNAL_LIFETIME = 5L * 60 * 1000
    const val INVITE_MILLIS = 2L * 60 * 1000
    const val MAX_CANDIDATES = 64
    const val MAX_SIGNAL = 64 * 1024
}
