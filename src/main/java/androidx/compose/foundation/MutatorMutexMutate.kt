/*
 * Groups suspend helpers that coordinate shared state across coroutines. One pair lets a new
 * mutation claim a mutex record, cancel a running mutation of no higher priority, then run its
 * block under a lock. Another pair either resubmits a failed camera still capture or queues it
 * under a lock, then drains that queue. The rest read the animator scale setting on each change
 * signal, remove a relationship optimistically with cache rollback, build a note history replay
 * only if its revision is still current, and run workflow prewarming under a semaphore permit.
 */
package androidx.compose.foundation

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.camera.camera2.impl.StillCaptureRequestControl
import androidx.camera.camera2.impl.UseCaseCameraRequestControl
import androidx.camera.core.Logger
import androidx.compose.material3.internal.InternalMutatorMutex
import androidx.compose.material3.internal.InternalMutatorMutex.Mutator
import app.pritanix.data.local.entity.CachedConversationEntity
import app.pritanix.data.local.entity.CachedRelationshipEntity
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.data.repository.toDomainError
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.note.NoteContent
import app.pritanix.feature.canvas.HistoryReplay
import app.pritanix.feature.canvas.NoteHistoryViewModel
import com.revenuecat.purchases.common.workflows.WorkflowsConfigProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Runs one block under the mutex on behalf of a mutator built from the given priority and the
 * caller's Job.
 */
internal class MutatorMutexMutate<R>(
    private val mutex: InternalMutatorMutex,
    private val priority: MutatePriority,
    private val block: suspend () -> R
) {

    suspend fun run(scope: CoroutineScope): R {
        // The scope must carry a Job, since the !! throws otherwise, because that Job is what a
        // later, stronger mutator cancels.
        val mutator = Mutator(priority, scope.coroutineContext[Job]!!)
        // Cancel any active mutator
        while (true) {
            val currentMutator = mutex.currentMutator.get()
            // Only a strictly lower priority gives up; an equal priority takes over, so two equal
            // calls end with the second running and the first cancelled.
            if (currentMutator != null && mutator.priority < currentMutator.priority) {
                throw CancellationException("Current mutation had a higher priority")
            }
            // If another mutator was installed between the read and this swap, the swap fails and
            // the loop re-checks priority against the newcomer.
            if (mutex.currentMutator.compareAndSet(currentMutator, mutator)) {
                // The previous job is cancelled only after this mutator owns the slot, so no third
                // caller can slip in between.
                currentMutator?.job?.cancel()
                break
            }
        }

        // The lock makes this block wait until the cancelled mutator's block has finished
        // unwinding.
        return mutex.mutex.withLock {
            try {
                block()
            } finally {
                // Clears the slot only if it still holds this mutator, so a newer mutator that
                // took over is left in place.
                mutex.currentMutator.compareAndSet(mutator, null)
            }
        }
    }
}

internal suspend fun <R> runMutation(
    mutatorMutex: MutatorMutex,
    scope: CoroutineScope,
    priority: MutatePriority,
    block: suspend () -> R
): R {
    // Same sequence as run, but the priority check and take-over are delegated to
    // tryMutateOrCancel.
    val mutator = MutatorMutex.Mutator(priority, scope.coroutineContext[Job]!!)
    mutatorMutex.tryMutateOrCancel(mutator)
    return mutatorMutex.mutex.withLock {
        try {
            block()
        } finally {
            mutatorMutex.currentMutator.compareAndSet(mutator, null)
        }
    }
}

internal suspend fun submitOrEnqueueStillCapture(
    control: StillCaptureRequestControl,
    failedRequestControl: UseCaseCameraRequestControl,
    request: StillCaptureRequestControl.CaptureRequest
) {
    val requestControl = control._requestControl
    // Resubmit right away when a different camera is already available
    if (requestControl != null && requestControl != failedRequestControl) {
        val submission = control.submitRequest(request, requestControl)
        submission.invokeOnCompletion { cause ->
            control.handleSubmissionResult(submission, request, requestControl, cause)
        }
        return
    }
    // Queued under the same lock that submitPendingStillCaptures holds while draining, so a
    // request is never added halfway through a drain.
    control.mutex.withLock {
        control.pendingRequests.add(request)
    }
    if (Logger.isLogLevelEnabled(Log.DEBUG, "CXCP")) {
        Log.d(
            "CXCP",
            "StillCaptureRequestControl: failed to submit $request, will be retried with a future UseCaseCamera"
        )
    }
}

/**
 * Does nothing without a current request control or when its surface setup does not succeed,
 * leaving requests queued for the next call.
 */
internal suspend fun submitPendingStillCaptures(control: StillCaptureRequestControl) {
    val requestControl = control._requestControl ?: return
    if (!requestControl.awaitSurfaceSetup()) return
    control.mutex.withLock {
        while (control.pendingRequests.isNotEmpty()) {
            // poll yields null on an empty queue, hence the check even inside the non-empty loop.
            val request = control.pendingRequests.poll()
            if (request != null) {
                // Each request gets its own completion handler, so a failure re-enters
                // submitOrEnqueueStillCapture per request rather than for the whole batch.
                val submission = control.submitRequest(request, requestControl)
                submission.invokeOnCompletion { cause ->
                    control.handleSubmissionResult(submission, request, requestControl, cause)
                }
            }
        }
    }
}

// Emits the current animator duration scale each time the observer signals a change
internal fun animationScaleFlow(
    resolver: ContentResolver,
    uri: Uri,
    observer: ContentObserver,
    changes: Channel<Unit>,
    context: Context
): Flow<Float> = flow {
    // Registration happens only when collection starts, and nothing is emitted until the first
    // signal arrives on the channel.
    resolver.registerContentObserver(uri, false, observer)
    try {
        for (change in changes) {
            emit(Settings.Global.getFloat(context.contentResolver, "animator_duration_scale", 1.0f))
        }
    } finally {
        // Runs when the collector is cancelled or the channel closes, so the observer never
        // outlives the collection.
        resolver.unregisterContentObserver(observer)
    }
}

/**
 * Deletes local cache entries before the server call, then either keeps the deletion (success or
 * 404) or writes the saved entries back and returns the error.
 */
internal suspend fun removeRelationship(
    repository: InvitationRepositoryImpl,
    peerUserId: String
): AppResult<Unit> {
    val conversations = repository.conversations
    val relationshipCache = repository.relationshipCache
    val removal = repository.removal

    val conversationId: String? = withContext(removal.io) {
        removal.conversationIdFor(peerUserId)
    }
    // Keep what the caches held so it can be restored if the server call fails
    val previousRelationships: List<CachedRelationshipEntity> = runCatching {
        relationshipCache.getAll().filter { it.peerUserId == peerUserId }
    }.getOrDefault(emptyList())
    val cachedConversation: CachedConversationEntity? = if (conversationId == null) {
        null
    } else {
        runCatching { conversations.findById(conversationId) }.getOrNull()
    }

    // Local deletions ignore their own failures; only the server result decides the outcome.
    runCatching { relationshipCache.deleteByPeer(peerUserId) }
    if (conversationId != null) {
        runCatching { conversations.delete(conversationId) }
    }

    val error = try {
        val response = repository.api.removeRelationship(peerUserId)
        // Prefers the conversation id from the server and falls back to the locally found one.
        removal.forget(response.conversationId ?: conversationId, peerUserId)
        return AppResult.Success(Unit)
    } catch (e: Throwable) {
        // Cancellation is rethrown instead of becoming a domain error, so the cache restore below
        // does not run for it.
        if (e is CancellationException) throw e
        e.toDomainError()
    }

    // The relationship is already gone on the server
    if ((error as? DomainError.Service)?.status == 404) {
        removal.forget(conversationId, peerUserId)
        return AppResult.Success(Unit)
    }

    // Restores the snapshot taken before deletion, again ignoring write failures.
    runCatching { relationshipCache.upsertAll(previousRelationships) }
    if (cachedConversation != null) {
        runCatching { conversations.upsert(cachedConversation) }
    }
    return AppResult.Failure(error)
}

internal suspend fun prepareHistoryReplay(model: NoteHistoryViewModel, revision: String) {
    val result = model.notes.reconstructThrough(model.noteId, revision)
    // Any non-success result leaves content null, which later makes the replay refused.
    val content = (result as? AppResult.Success<*>)?.value as NoteContent?

    val images = LinkedHashMap<String, String>()
    if (content != null) {
        for (sticker in content.stickers.filter { it.hasImage }) {
            val repository = model.stickers
            // Without a sticker repository no image path is found, so any sticker with an image
            // counts as missing.
            val imageResult = if (repository != null) {
                repository.attempt { repository.localImagePath(sticker.imageId) }
            } else {
                null
            }
            val path = (imageResult as? AppResult.Success<*>)?.value as String?
            if (path != null) {
                images[sticker.imageId] = path
            }
        }
    }

    // Waits for the first value of the enabled flow; with no GPU canvas the renderer counts as off
    // and no payloads are used.
    val gpuEnabled = model.gpuCanvas?.enabled?.first() ?: false
    val payloads = if (gpuEnabled) model.payloads else null

    // Only apply the result if this revision is still the one being replayed
    if (model._uiState.value.replayRevision != revision) return

    // For example, three stickers with images and two paths found give one missing image, so the
    // replay is refused.
    val missing = content?.stickers?.filter { it.hasImage && !images.containsKey(it.imageId) } ?: emptyList()
    val ready = payloads != null && content != null && missing.isEmpty()
    if (!ready) {
        // Reasons are checked in order: rebuild failure first, then renderer off, then missing
        // images.
        println(
            "History replay refused: " + when {
                content == null -> "the note did not rebuild ($result)"
                payloads == null -> "the renderer is off"
                else -> "${missing.size} sticker images are not on the phone"
            }
        )
    }
    // Keeps the first state component, sets the replay only when ready, sets the third argument to
    // false and the last flag to true exactly when refused.
    model._uiState.update { state ->
        state.copy(
            state.component1(),
            if (ready) HistoryReplay(content!!, images, payloads!!) else null,
            false,
            !ready
        )
    }
}

internal suspend fun prewarmWorkflow(
    provider: WorkflowsConfigProvider,
    chat: suspend (String, suspend (String) -> Any?) -> Any?,
    workflowId: String
) {
    // At most as many prewarms run at once as the semaphore has permits, and withPermit releases
    // the permit even if chat throws.
    provider.prewarmPermits.withPermit {
        chat(workflowId, provider::resolveWorkflowBody)
    }
}
