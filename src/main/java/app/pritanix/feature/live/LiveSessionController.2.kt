package app.pritanix.feature.live

import app.pritanix.data.push.ProcessAppForeground
import app.pritanix.data.repository.LiveInviteRepositoryImpl
import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveInviteAnswerListener
import app.pritanix.domain.live.LiveInviteBootstrap
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.SignalNudgeListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.webrtc.MediaConstraints
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Owns the live note session: answers invitations and sets up the WebRTC links behind them.
 */
class LiveSessionController private constructor(
        private val signaling: LiveSignalingRepositoryImpl,
        private val invites: LiveInviteRepositoryImpl,
) : SignalNudgeListener, LiveInviteAnswerListener {

  companion object {
    private const val RECONNECT_MAX_ATTEMPTS = 6
  }

  private val foreground = ProcessAppForeground

  /**
   * SupervisorJob keeps one failed supervisor from cancelling the others in this scope.
   */
  private val sessionScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  /**
   * The ICE servers a reconnect needs, kept because a rebuilt link has no other source for them.
   * Null before the first answer ever completes.
   */
  @Volatile private var cachedIce: IceConfiguration? = null

  private var current: Current? = null

  private var job: Job? = null

  @Volatile private var lastEnsure: EnsureRequest? = null

  /** Every fact a reconnect is built from, kept when the link is set up. */
  @Volatile private var reconnectContext: ReconnectContext? = null

  @Volatile private var retriesLeft: Int = 0

  /**
   * When the signalling relay was stopped on purpose rather than dropped, so the resulting end of
   * the connection is not read as one that broke.
   */
  @Volatile private var signallingGone: Boolean = false

  private val preparedInvites = ConcurrentHashMap<String, PreparedInvite>()
  private val preparingInvites = ConcurrentHashMap<String, Job>()
  private val outstandingInvite = AtomicReference<OutstandingInvite?>(null)

  private val _diagnostics = MutableStateFlow(LiveDiagnostics())

  /** Makes and applies the local answer for an invitation, then sends it to the inviter. */
  suspend fun answerInvitation(
          link: PeerLink,
          bootstrap: LiveInviteBootstrap,
          session: LiveSession,
  ): Boolean {
    val connection = link.connection
    // createAnswer only reports through the create callbacks, so only those two resume the
    // coroutine. A failure and a null description both come back as null.
    val answer = suspendCancellableCoroutine<SessionDescription?> { continuation ->
      connection.connection.createAnswer(
              object : SdpObserver {
                override fun onCreateSuccess(description: SessionDescription?) {
                  continuation.resume(description)
                }

                override fun onSetSuccess() {}

                override fun onCreateFailure(error: String?) {
                  continuation.resume(null)
                }

                override fun onSetFailure(error: String?) {}
              },
              MediaConstraints(),
      )
    }
    if (answer == null) {
      log("could not make an answer")
      return false
    }
    link.descriptionSent = false
    if (!connection.applyLocal(answer)) {
      abandonDescription(link)
      log("could not answer the invitation")
      return false
    }
    return sendDescription(link, session, answer.description, "") { sdp ->
      invites.answer(bootstrap.inviteId, bootstrap.negotiationId, sdp)
    }
  }

  suspend fun answerInvite(
          bootstrap: LiveInviteBootstrap,
          localDeviceId: String,
          localUserId: String,
          soundOn: Boolean,
          ice: IceConfiguration?,
  ): Boolean {
    // Without the device and identity key there is no peer to authenticate, so the invite is
    // refused before any state changes.
    if (bootstrap.fromDeviceId.isBlank() || bootstrap.fromIdentityPublicKey.isBlank()) {
      log("invitation without a peer to prove; refused")
      return false
    }
    // A prepared invite is taken out either way, but only used for the same negotiation.
    val prepared = preparedInvites.remove(bootstrap.inviteId)
            ?.takeIf { it.bootstrap.negotiationId == bootstrap.negotiationId }
    val session = prepared?.session
            ?: LiveSession(
                    bootstrap.sessionId,
                    bootstrap.conversationId,
                    bootstrap.noteId,
                    bootstrap.fromDeviceId,
                    bootstrap.expiresAtMillis,
                    listOf(LiveMember(bootstrap.fromUserId, bootstrap.fromDeviceId, bootstrap.fromIdentityPublicKey)),
            )
    // Order of preference: the prepared or cached servers, then the caller's, then the invite's
    // from the server, then the session's. The first two are used only if iceUsable accepts them
    // at this moment.
    val usableIce = (prepared?.ice ?: cachedIce)?.takeIf { StrokeCodec.iceUsable(it, System.currentTimeMillis()) }
            ?: ice?.takeIf { StrokeCodec.iceUsable(it, System.currentTimeMillis()) }
            ?: when (val fetched = invites.ice(bootstrap.inviteId)) {
              is AppResult.Success -> fetched.value
              is AppResult.Failure -> {
                // The invite's servers are gone; fall back to the session's own.
                if (bootstrap.sessionId.isNotBlank()) {
                  // A failed refresh is ignored on purpose; the session's stored configuration is
                  // still read below, and only a failed read refuses the invite.
                  try {
                    signaling.refreshIce(bootstrap.sessionId)
                  } catch (_: Throwable) {
                  }
                }
                when (val fromSession = signaling.ice(bootstrap.sessionId)) {
                  is AppResult.Success -> fromSession.value
                  is AppResult.Failure -> {
                    log("no ICE configuration")
                    return false
                  }
                }
              }
            }
    // Reached only with a usable configuration, because every failure above has already returned.
    cachedIce = usableIce
    current = Current(session, localUserId, localDeviceId)
    reconnectContext = ReconnectContext(sessionScope, session, localUserId, localDeviceId, usableIce, soundOn)
    val member = LiveMember(bootstrap.fromUserId, bootstrap.fromDeviceId, bootstrap.fromIdentityPublicKey)
    val negotiation = NegotiationRef(bootstrap.inviteId, bootstrap.negotiationId)
    val link = link(member, session, localUserId, localDeviceId, usableIce, soundOn, prepared?.connection, negotiation)
    link.lastSeenMillis = System.currentTimeMillis()
    // A prepared connection already holds the offer.
    if (prepared == null) {
      val offer = SessionDescription(SessionDescription.Type.OFFER, bootstrap.offer)
      if (!link.connection.setRemote(offer)) {
        log("the invitation's offer did not apply")
        return false
      }
    }
    if (!answerInvitation(link, bootstrap, session)) {
      return false
    }
    // Recorded only once the answer has been applied and sent.
    outstandingInvite.set(
            OutstandingInvite(bootstrap.inviteId, bootstrap.conversationId, bootstrap.noteId, bootstrap.expiresAtMillis)
    )
    sessionScope.launch { superviseAnswer(link, negotiation) }
    // Cleared before the session supervisor starts, so an end of this new connection counts as a
    // break rather than a deliberate stop.
    signallingGone = false
    _diagnostics.update { it.copy(state = ConnectionState.CONNECTING, sessionId = session.sessionId) }
    sessionScope.launch { superviseSession(session, localUserId, localDeviceId, usableIce, soundOn) }
    // Only the first 8 characters of the device id are logged.
    log("answering an invitation from ${bootstrap.fromDeviceId.take(8)}")
    return true
  }

  /** Answers an invitation prepared ahead of time, waiting briefly if it is still being prepared. */
  suspend fun answerPreparedInvite(
          inviteId: String,
          localDeviceId: String,
          localUserId: String,
  ): LiveInviteBootstrap? {
    val preparing = preparingInvites[inviteId]
    if (preparing != null) {
      // Waits at most 2 s and does not cancel the preparation. On timeout it still checks for a
      // finished entry and returns null if there is none.
      withTimeoutOrNull(2000L) { preparing.join() }
    }
    val prepared = preparedInvites[inviteId] ?: return null
    // answerInvite removes the prepared entry, so a second call for the same invite returns null.
    return if (answerInvite(prepared.bootstrap, localDeviceId, localUserId, false, null)) {
      prepared.bootstrap
    } else {
      null
    }
  }

  fun appReturnedToForeground() {
    val request = lastEnsure ?: return
    // lastEnsure stays set, so a later call can still resume once the process is in front.
    if (!foreground.isForeground()) {
      log("back in front of a note, but the process is not resumed yet; waiting for it")
      return
    }
    // A blank viewingNoteId never matches, so it falls through to leaving.
    if (viewingNoteId.isNotBlank() && viewingNoteId == request.noteId) {
      // Already authenticated on this same note, so only the return is announced and no reconnect
      // starts.
      if (_diagnostics.value.peerAuthenticated && sessionNoteId == request.noteId) {
        announceReturn(request.noteId)
        return
      }
      log("the app is back in front of this note; asking for it again")
      // Refills the retry budget to RECONNECT_MAX_ATTEMPTS before asking again.
      retriesLeft = RECONNECT_MAX_ATTEMPTS
      ensure(request.conversationId, request.noteId, request.creatorUserId, request.localDeviceId, request.localUserId)
      return
    }
    log("back in front, but no longer on the note that was live; leaving it")
  }
}
