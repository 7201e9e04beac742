package app.pritanix.data.repository

import app.pritanix.data.live.LiveRoomSockets
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.PostSignalRequestDto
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

/**
 * Every network call switches to `io`, so callers may invoke these from any thread.
 */
@Singleton
class LiveSignalingRepositoryImpl @Inject constructor(
    private val api: ControlPlaneApi,
    @Named("io") private val io: CoroutineDispatcher,
    private val rooms: LiveRoomSockets,
) {

    suspend fun ice(sessionId: String): IceConfiguration = withContext(io) {
        val dto = api.iceConfiguration(sessionId)
        IceConfiguration(
            iceServers = dto.iceServers.map { IceServer(it.urls, it.username, it.credential) },
            expiresAt = dto.expiresAt,
        )
    }

    suspend fun join(sessionId: String): LiveSession = withContext(io) {
        api.joinLiveSession(sessionId).toDomain()
    }

    suspend fun session(sessionId: String): LiveSession = withContext(io) {
        api.liveSession(sessionId).toDomain()
    }

    suspend fun send(sessionId: String, toDeviceId: String, type: SignalType, payload: String) {
        withContext(io) {
            // The wire type is the enum constant's name, the same name `sync` matches against, so
            // renaming a constant changes the protocol.
            api.postSignal(
                sessionId,
                PostSignalRequestDto(toDeviceId = toDeviceId, messageType = type.name, payload = payload),
            )
        }
    }

    suspend fun sync(sessionId: String, after: Long): SessionSync = withContext(io) {
        val dto = api.liveSessionSync(sessionId, after)
        SessionSync(
            session = dto.session.toDomain(),
            // Skip signals whose type this build doesn't know.
            signals = dto.signals.mapNotNull { s ->
                val type = SignalType.entries.firstOrNull { it.name == s.messageType } ?: return@mapNotNull null
                Signal(s.messageId, s.fromDeviceId, type, s.payload, s.createdAt)
            },
        )
    }

    /** Cancels every open room socket and evicts the idle pooled connections. */
    fun resetConnections() {
        // Copy the values before clearing, because `values` is a live view of the map and would be
        // empty once `clear()` runs.
        val sockets = rooms.open.values.toList()
        rooms.open.clear()
        for (socket in sockets) {
            socket.cancel()
        }
        rooms.client.connectionPool.evictAll()
    }
}
