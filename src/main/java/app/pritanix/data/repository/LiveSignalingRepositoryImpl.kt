/*
 * Wraps the control-plane API for live sessions: each suspend method runs its API call through
 * appResultOf on the io dispatcher and maps the returned DTOs into domain types, so callers get an
 * AppResult rather than raw DTOs. Sessions are opened or joined, read back with session or sync,
 * and send posts a signal to one device. The shared LiveRoomSockets holder is touched only by
 * resetConnections, which tears down its sockets and pooled connections.
 */
package app.pritanix.data.repository

import app.pritanix.data.live.LiveRoomSockets
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.CreateLiveSessionRequestDto
import app.pritanix.data.remote.dto.LiveSessionDto
import app.pritanix.data.remote.dto.PostSignalRequestDto
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.IceServer
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.SessionSync
import app.pritanix.domain.live.Signal
import app.pritanix.domain.live.SignalType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class LiveSignalingRepositoryImpl @Inject constructor(
    private val api: ControlPlaneApi,
    @Named("io") private val io: CoroutineDispatcher,
    internal val rooms: LiveRoomSockets,
) {

    suspend fun ice(sessionId: String): AppResult<IceConfiguration> = appResultOf(io) {
        val dto = api.iceConfiguration(sessionId)
        // Each ICE server keeps its urls, username and credential; the mapped list is copied into
        // an ArrayList and paired with the server's expiry time.
        IceConfiguration(
            ArrayList(dto.iceServers.map { IceServer(it.urls, it.username, it.credential) }),
            dto.expiresAt,
        )
    }

    /** Opens a new session window on [conversationId], for [noteId] when given. */
    suspend fun open(conversationId: String, noteId: String?): AppResult<LiveSession> = appResultOf(io) {
        api.openLiveSession(conversationId, CreateLiveSessionRequestDto(noteId = noteId)).toDomain()
    }

    suspend fun join(sessionId: String): AppResult<LiveSession> = appResultOf(io) {
        api.joinLiveSession(sessionId).toDomain()
    }

    suspend fun session(sessionId: String): AppResult<LiveSession> = appResultOf(io) {
        api.liveSession(sessionId).toDomain()
    }

    suspend fun send(sessionId: String, toDeviceId: String, type: SignalType, payload: String): AppResult<Unit> =
        appResultOf(io) {
            // The signal type travels as its enum name, the same string sync matches against when
            // reading signals back.
            api.postSignal(
                sessionId,
                PostSignalRequestDto(toDeviceId = toDeviceId, messageType = type.name, payload = payload),
            )
            // Returns Unit so the result does not depend on what postSignal returns.
            Unit
        }

    suspend fun sync(sessionId: String, after: Long): AppResult<SessionSync> = appResultOf(io) {
        val dto = api.liveSessionSync(sessionId, after)
        // The type lookup compares the raw messageType with each SignalType name exactly, case
        // included, so the returned signal list may be shorter than dto.signals.
        SessionSync(
            dto.session.toDomain(),
            // Skip signals whose type this build doesn't know.
            dto.signals.mapNotNull { s ->
                val type = SignalType.entries.firstOrNull { it.name == s.messageType } ?: return@mapNotNull null
                Signal(s.messageId, s.fromDeviceId, type, s.payload, s.createdAt)
            },
        )
    }

    /** Cancels every open room socket and evicts the idle pooled connections. */
    fun resetConnections() {
        // Snapshot the sockets before clearing, so the map is already empty while each one is
        // cancelled.
        val sockets = rooms.open.values.toList()
        rooms.open.clear()
        for (socket in sockets) {
            socket.cancel()
        }
        // Pooled connections are evicted only after every socket has been cancelled.
        rooms.client.connectionPool.evictAll()
    }
}

/** Each member keeps only its user id, device id and identity public key. */
fun LiveSessionDto.toDomain(): LiveSession =
    LiveSession(
        sessionId, conversationId, noteId, roomId, initiatorDeviceId, createdAt, expiresAt, serverTimeMillis,
        members.map { LiveMember(it.userId, it.deviceId, it.identityPublicKey) },
    )
