/*
 * Opens one WebSocket per live session and turns the server's JSON frames into a flow of room
 * events. Each collection of the flow from connect starts a socket. The listener decodes each
 * frame, maps it to a RoomEvent and pushes it into the flow, and it registers the socket in a
 * shared map once it opens. Close and failure both end the flow with a Closed event that carries a
 * close code.
 */
package app.pritanix.data.live

import app.pritanix.core.environment.AppEnvironment
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.RoomEvent
import app.pritanix.domain.live.Signal
import app.pritanix.domain.live.SignalType
import app.pritanix.data.remote.dto.LiveMemberDto
import app.pritanix.data.remote.dto.SignalDto
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LiveRoomSockets @Inject constructor(
  client: OkHttpClient,
  internal val json: Json,
  environment: AppEnvironment,
) {
  // Keep-alive pings every 5 s; no read timeout for the long-lived socket.
  internal val client: OkHttpClient = client.newBuilder()
    .pingInterval(5, TimeUnit.SECONDS)
    .readTimeout(0, TimeUnit.MILLISECONDS)
    .build()
  /**
   * Holds a socket only from onOpen until close or failure. The two-argument remove drops an entry
   * only if it is still this socket, so a newer socket for the same session is kept.
   */
  internal val open = ConcurrentHashMap<String, WebSocket>()

  /**
   * The flow is cold. Cancelling the collector runs awaitClose, which closes the socket with code
   * 1000.
   */
  fun connect(sessionId: String): Flow<RoomEvent> = callbackFlow {
    val request = Request.Builder()
      .url("${app.pritanix.core.environment.ServiceOrigins.live}api/v1/live-sessions/$sessionId/socket")
      .build()
    val ws = client.newWebSocket(request, object : WebSocketListener() {
      override fun onOpen(webSocket: WebSocket, response: Response) { open[sessionId] = webSocket }
      override fun onMessage(webSocket: WebSocket, text: String) {
        // Frames that fail to decode are dropped without an event.
        val frame = runCatching { json.decodeFromString(RoomFrame.serializer(), text) }.getOrNull() ?: return
        // A null result drops the frame. That happens for unknown events, for a missing required
        // field, or for a signal whose messageType matches no SignalType name exactly, with case
        // counted.
        val event = when (frame.event) {
          "present" -> RoomEvent.Present(frame.deviceIds)
          "arrived" -> frame.member?.let { RoomEvent.Arrived(LiveMember(it.userId, it.deviceId, it.identityPublicKey)) }
          "left" -> frame.deviceId?.let { RoomEvent.Left(it, frame.clean ?: false) }
          "signal" -> frame.signal?.let { s ->
            SignalType.entries.firstOrNull { it.name == s.messageType }
              ?.let { RoomEvent.Received(Signal(s.messageId, s.fromDeviceId, it, s.payload, s.createdAt)) }
          }
          "refused" -> frame.code?.let { RoomEvent.Refused(it, frame.toDeviceId) }
          else -> null
        } ?: return
        // This can block OkHttp's reader thread while the flow's buffer is full, which slows
        // reading to the consumer's pace.
        trySendBlocking(event)
      }
      // The peer's close is answered so that onClosed follows with its code.
      override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(if (code == 1005) 1000 else code, null) }
      override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        // Closed is sent before the channel closes, so collectors see the code before completion.
        open.remove(sessionId, webSocket); trySend(RoomEvent.Closed(code)); close()
      }
      override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        open.remove(sessionId, webSocket)
        // An HTTP 401 handshake becomes 4401, and 403, 404 or 410 become 4410. Any other status,
        // or no response at all, becomes 1006.
        val code = when (response?.code) { 401 -> 4401; 403, 404, 410 -> 4410; else -> 1006 }
        trySend(RoomEvent.Closed(code)); close()
      }
    })
    awaitClose { open.remove(sessionId, ws); ws.close(1000, null) }
  }

  /**
   * Every field but event has a default, so each event kind decodes with only its own fields
   * present.
   */
  @Serializable
  private data class RoomFrame(
    val event: String,
    val deviceIds: List<String> = emptyList(),
    val member: LiveMemberDto? = null,
    val deviceId: String? = null,
    val clean: Boolean? = null,
    val signal: SignalDto? = null,
    val code: String? = null,
    val toDeviceId: String? = null,
  )
  /**
   * Carries one message addressed to a single device.
   */
  @Serializable
  internal data class OutgoingFrame(
    val toDeviceId: String,
    val messageType: String,
    val payload: String,
  )
}
