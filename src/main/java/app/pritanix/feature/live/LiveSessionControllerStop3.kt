/*
 * Runs one of twelve coroutine bodies chosen by kind. These cover live-session signalling
 * (goodbyes, offers, invitation answers, a delayed retry, joining over an existing connection),
 * draft-aware navigation, widget loading, remote config lookups and a shared-flow sharing
 * strategy. Each branch casts the captured constructor values to the types its kind expects, so a
 * caller must pair a kind with captures of matching shape or the cast throws. Most branches return
 * Unit; kind 3 returns a Boolean, kind 7 returns whatever post returns, and kinds 9 and 10 return
 * the callback's result or null.
 */
package app.pritanix.feature.live

import androidx.compose.runtime.MutableState
import app.pritanix.data.note.`LiveNotesImpl$start$2`
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.error.AppResult.Failure
import app.pritanix.domain.error.AppResult.Success
import app.pritanix.domain.identity.Profile
import app.pritanix.domain.live.LiveSession
import app.pritanix.domain.live.Signal
import app.pritanix.domain.live.SignalNudge
import app.pritanix.domain.live.SignalType
import app.pritanix.feature.conversations.ConversationViewModel
import app.pritanix.feature.conversations.HomeViewModel
import app.pritanix.feature.conversations.hasStartedDraft
import app.pritanix.feature.widget.WidgetEntryViewModel
import com.revenuecat.purchases.common.remoteconfig.RemoteConfigManager
import com.revenuecat.purchases.common.remoteconfig.RemoteConfigTopic
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.NO_VALUE
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.serialization.json.JsonObject
import kotlin.time.InstantParseResult.Failure as ParseFailure

/**
 * Coroutine bodies picked by `kind`; each kind reads its captured values from
 * [target], [value], [other] and [extra], and kind 8 also reads [flag].
 */
class LiveSessionControllerStop3(
  private val target: Any?,
  private val value: Any?,
  private val other: Any?,
  private val extra: Any?,
  private val flag: Boolean = false,
) {

  /**
   * Only kinds 3, 7 and the fallback branch read arg; kinds 3 and 7 need a String, the fallback
   * needs a SharingCommand.
   */
  @Suppress("UNCHECKED_CAST")
  suspend fun run(kind: Int, arg: Any? = null): Any? =
    when (kind) {
      0 -> {
        val controller = target as LiveSessionController
        // Sends one BYE per device id, in list order, under the current session id; an empty list
        // sends nothing.
        for (deviceId in (value as List<String>)) {
          controller.post(
            (other as LiveSessionController.Current).session.sessionId,
            deviceId,
            SignalType.BYE,
            "bye",
          )
        }
        Unit
      }
      1 -> {
        val conversationId = value as String
        val model = extra as ConversationViewModel
        // A started draft opens the conversation through the callback; otherwise only the boolean
        // state is raised.
        if (hasStartedDraft(model.drafts, conversationId)) {
          (target as (String) -> Unit).invoke(conversationId)
        } else {
          (other as MutableState<Boolean>).value = true
        }
        Unit
      }
      2 -> {
        val conversationId = value as String
        val model = extra as HomeViewModel
        if (hasStartedDraft(model.drafts, conversationId)) {
          (target as (String) -> Unit).invoke(conversationId)
        } else {
          // Unlike kind 1, the conversation id itself is stored, so the state holds which
          // conversation was asked for.
          with(other as MutableState<String?>) {
            this.value = conversationId
          }
        }
        Unit
      }
      3 -> {
        val controller = target as LiveSessionController
        val failure = value as ParseFailure
        val invites = controller.invites
        // The answer runs through appResultOf on invites.io, and the result maps to true on
        // Success and false on Failure. Only the first 8 characters of the sender's device id are
        // logged.
        val result = appResultOf(
          invites.io,
          `LiveNotesImpl$start$2`(invites, failure.error, failure.input, arg as String, null, 3.toByte()),
        )
        when (result) {
          is Success -> {
            controller.log("answered an invitation from " + (other as Signal).fromDeviceId.take(8))
            true
          }
          is Failure -> {
            controller.log("could not answer the invitation")
            false
          }
        }
      }
      4 -> {
        val controller = value as LiveSessionController
        val request = other as LiveSessionController.EnsureRequest
        // After 20 seconds the retry happens only if the app is still in the foreground, the same
        // note is still viewed, no job is active and the peer is not authenticated; any change
        // during the wait skips it.
        delay(20_000)
        if (controller.foreground.isForeground() &&
          controller.viewingNoteId == request.noteId &&
          !(controller.job?.isActive ?: false) &&
          !controller._diagnostics.value.peerAuthenticated
        ) {
          // The retry counter is reset before ensure runs, so the new attempt starts with a full
          // count.
          controller.retriesLeft = 6
          controller.log("looking again for this note (1 of 3)")
          controller.ensure(
            request.conversationId,
            request.noteId,
            request.creatorUserId,
            request.localDeviceId,
            request.localUserId,
          )
        }
        Unit
      }
      5 -> {
        val controller = target as LiveSessionController
        controller.log("joining this note's window over the connection already up")
        val nudge = extra as SignalNudge
        val profile = other as Profile
        controller.run(
          nudge.conversationId,
          value as String,
          nudge.sessionId,
          profile.deviceId,
          profile.userId,
          false,
          null,
        )
        Unit
      }
      6 -> {
        (target as LiveSessionController).prepareInvite(extra as String)
        Unit
      }
      // The result of post is returned as is, not replaced with Unit.
      7 -> (target as LiveSessionController).post(
        (value as LiveSession).sessionId,
        (other as LiveSessionController.PeerLink).peer.deviceId,
        SignalType.OFFER,
        arg as String,
      )
      8 -> {
        val conversationId = value as String
        // When flag is set, the callback takes the conversation id and the widget model is not
        // loaded.
        if (flag) {
          (extra as (String) -> Unit).invoke(conversationId)
        } else {
          val model = target as WidgetEntryViewModel
          val noteId = other as String
          model.load(conversationId, noteId)
        }
        Unit
      }
      9 -> {
        val manager = extra as RemoteConfigManager
        val topic = value as RemoteConfigTopic
        val bytes = manager.resolveBlobBytes(topic, target as String)
        // The callback runs only when bytes were resolved; otherwise it is skipped and null is
        // returned.
        if (bytes != null) (other as (ByteArray) -> Any?).invoke(bytes) else null
      }
      10 -> {
        val manager = extra as RemoteConfigManager
        val topic = value as RemoteConfigTopic
        val json = manager.mergedBlobObject(topic, target as Collection<String>)
        // Same pattern as kind 9, but over several keys merged into one JSON object.
        if (json != null) (other as (JsonObject) -> Any?).invoke(json) else null
      }
      else -> {
        // Any kind not matched above lands here, including negative values.
        val sharedFlow = target as MutableSharedFlow<Any?>
        when (arg as SharingCommand) {
          // START suspends while the upstream flow is collected into the shared flow.
          SharingCommand.START -> (value as Flow<Any?>).collect(sharedFlow)
          SharingCommand.STOP -> {}
          SharingCommand.STOP_AND_RESET_REPLAY_CACHE -> {
            // When other is the NO_VALUE marker the replay cache is cleared; otherwise other is
            // pushed with tryEmit as the value to replay.
            if (other === NO_VALUE) sharedFlow.resetReplayCache()
            else sharedFlow.tryEmit(other)
          }
        }
        Unit
      }
    }
}
