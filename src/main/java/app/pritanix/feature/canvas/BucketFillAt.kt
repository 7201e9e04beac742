/*
 * Runs a canvas bucket fill, retries blocked outbox entries, and feeds remote ICE candidates into
 * a peer connection. fillPoint always clears the filling flag afterwards, then either hands the
 * turn to queued work or drops it. animateFill plays a press animation and queues applyFill
 * through the fill's turn mechanism. It then waits up to ten seconds for postGeneration to change,
 * and springs back if it does not. refreshBlocked reads one snapshot of a conversation's pending
 * rows and calls retryBlocked on each BLOCKED row.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import app.pritanix.data.repository.OutboxRepositoryImpl
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.outbox.PendingState
import app.pritanix.feature.conversations.ConversationViewModel
import app.pritanix.feature.live.LiveSessionController
import app.pritanix.feature.live.LiveSessionController.PeerLink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.webrtc.IceCandidate
import kotlin.coroutines.cancellation.CancellationException

internal class BucketFillAt {

    /**
     * Cancellation is rethrown. Any other failure is only logged, after heavy state is released
     * under NonCancellable so the cleanup finishes even inside a cancelled coroutine.
     */
    suspend fun fillPoint(fill: BucketFill, point: NormalizedPoint, colour: Int) {
        try {
            fill.fillNow(point, fill.tolerance, colour, 2)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Throwable) {
            withContext(NonCancellable + Dispatchers.Default) {
                fill.releaseHeavyState()
            }
            println("NibiFill: ${error.javaClass.simpleName} filling")
        } finally {
            fill.filling = false
            // While the coroutine is active, queued waiters get their turn. After cancellation the
            // waiting list is cleared instead.
            if (currentCoroutineContext().isActive) fill.takeTurns() else fill.waiting.clear()
            fill.prepare()
        }
    }

    /**
     * Only a row in state BLOCKED is reset to QUEUED with zero attempts and a fresh timestamp, and
     * then a send is scheduled. A missing or non-blocked id still returns Success. Any failure
     * other than cancellation becomes DomainError.Storage.
     */
    suspend fun retryBlocked(outbox: OutboxRepositoryImpl, pendingId: String): AppResult<Unit> = try {
        val existing = outbox.dao.find(pendingId)
        if (existing != null && existing.state == "BLOCKED") {
            outbox.dao.upsert(existing.copy(state = "QUEUED", attempts = 0, blockedReason = null, updatedAtMillis = System.currentTimeMillis()))
            outbox.scheduler.scheduleSend()
        }
        AppResult.Success(Unit)
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (_: Throwable) {
        AppResult.Failure(DomainError.Storage)
    }

    suspend fun animateFill(model: CanvasViewModel, feedback: HapticFeedback, animation: Animatable<Float, AnimationVector1D>, busy: MutableState<Boolean>) {
        try {
            feedback.performHapticFeedback(HapticFeedbackType.LongPress)
            val baseGeneration = model.uiState.value.postGeneration
            // The duration scales with the distance left. From value 0.5 it is 160 ms. From 0.8 it
            // would be 64 ms, but it is raised to 120.
            animation.animateTo(1f, tween(((1f - animation.value) * 320f).toInt().coerceAtLeast(120), easing = FastOutLinearInEasing))
            model.fill.inTurn { model.applyFill() }
            withTimeoutOrNull(10_000L) {
                model.uiState.first { it.postGeneration != baseGeneration }
            }
            // This is checked again because withTimeoutOrNull returns null rather than throwing.
            // An unchanged generation means no post landed, so the animation springs back to 0.
            if (model.uiState.value.postGeneration == baseGeneration) {
                animation.animateTo(0f, spring(dampingRatio = 0.7f))
            }
        } finally {
            // busy is reset even on cancellation or error.
            busy.value = false
        }
    }

    suspend fun refreshBlocked(model: ConversationViewModel, conversationId: String) {
        // first() takes a single snapshot, so rows that become blocked later are not retried by
        // this call.
        model.outbox.dao.observe(conversationId).map { rows -> rows.map { it.toDomain() } }.first()
            .filter { it.state == PendingState.BLOCKED }
            .forEach { revision ->
                val outbox = model.outbox
                withContext(outbox.io) { retryBlocked(outbox, revision.pendingId) }
            }
    }

    suspend fun pollInvites(link: PeerLink, controller: LiveSessionController, inviteId: String) {
        var current = 0
        while (currentCoroutineContext().isActive && !link.authenticated) {
            val invites = controller.invites
            val after = current
            val batch = appResultOf(invites.io) { invites.fetchCandidates(inviteId, after) }
            // A failed fetch ends polling completely, with no retry.
            if (batch !is AppResult.Success) return
            for (candidate in batch.value.candidates) {
                // Candidates arrive as "sdpMid|sdpMLineIndex|sdp".
                val p = candidate.split('|', limit = 3)
                if (p.size == 3) {
                    // A literal "null" sdpMid becomes null, and an unparsable line index falls
                    // back to 0. Entries with fewer than two separators are skipped.
                    link.connection.connection.addIceCandidate(IceCandidate(p[0].takeUnless { it == "null" }, p[1].toIntOrNull() ?: 0, p[2]))
                    controller._diagnostics.update { it.copy(remoteCandidateTypes = it.remoteCandidateTypes + LiveSessionController.candidateType(p[2])) }
                }
            }
            // The cursor only moves forward, so a smaller nextAfter never causes older candidates
            // to be fetched again.
            if (batch.value.nextAfter > current) current = batch.value.nextAfter
            // This is checked before sleeping, which skips a one-second delay once the link is
            // authenticated.
            if (link.authenticated) return
            delay(1_000L)
        }
    }
}
