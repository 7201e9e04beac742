package app.pritanix.feature.canvas

import app.pritanix.data.remote.dto.GroupInvitationTokenRequestDto
import app.pritanix.data.repository.MediaRepositoryImpl
import app.pritanix.data.repository.toDomainError
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.photo.CanvasBackground

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * "Save as my own draft". The view's background photo is re-imported as a photo of yours, the
 * strokes are carried along, and the canvas switches to this conversation's own local draft key,
 * UNLESS that draft already holds unsaved work, in which case the key stays and nothing is cleared.
 */
internal suspend fun CanvasViewModel.keepAsOwnDraft(chat: String) {
    val model = _uiState.value.draft.background
    // A non-photo background leaves rawRef null, and the background then stays unchanged.
    val rawRef = (model as? CanvasBackground.Photo)?.photo
    // Re-import the background file; no path means no own photo.
    val ownPhoto = rawRef?.let { ref ->
        val path = _uiState.value.backgroundPath ?: return@let null
        (photoRepository.import("file://$path") as? AppResult.Success)?.value?.let {
            val paper = ref.isPaper // keeps the original photo's paper flag
            it.copy(isPaper = paper)
        }
    }

    // The conversation's own draft, namespaced locally.
    val candidateKey = "draft:$chat"
    // A failed load, or none, counts as no unsaved work, so the key does switch.
    val canReply = (draftRepository.load(candidateKey) as? AppResult.Success)?.value?.hasUnsavedWork == true
    // Captured before draftKey is reassigned, so the old draft can be cleared afterwards.
    val previousKey = draftKey
    if (!canReply) {
        draftKey = candidateKey
    }
    _uiState.update { s ->
        s.copy(
            // Same strokes/layers; only the background is rebound to your own photo (or blank).
            draft = s.draft.copy(background = if (rawRef == null) s.draft.background else if (ownPhoto != null) CanvasBackground.Photo(ownPhoto) else CanvasBackground.Blank, null, null),
            ownDraftFromEndedNote = true, draftSlotTaken = canReply,
            note = null,
            conversationId = chat,
        )
    }
    if (!canReply) {
        // Taken under draftWrites so the clear does not interleave with other writes holding that
        // lock.
        draftWrites.withLock { draftRepository.clear(previousKey) }
        persist()
    }
}

/** Downloads (or re-uses) the group invitation avatar for [chat] and returns its LOCAL path. Cache hits
 *  skip the network; concurrent downloads of the same [key] share one lock. */
internal suspend fun MediaRepositoryImpl.fetchMedia(key: String, chat: String): AppResult<String> = runCatching {
    cache.verifiedOffline(key)?.let { return@runCatching it.path }
    val gate = downloads.getOrPut(key) { Mutex() }
    return@runCatching gate.withLock {
        // Checked again under the lock, so a caller that waited on the gate reuses the file the
        // first holder recorded instead of downloading it again.
        cache.verifiedOffline(key)?.path ?: run {
            val d = api.groupInvitationAvatar(GroupInvitationTokenRequestDto(chat))
            transfer.download(d.url, cache.fileFor(d.mediaId), d.sha256)
            // Recorded only after the download returns; a throw skips this and comes back as
            // Failure.
            cache.record(d.mediaId, d.sha256)
            cache.fileFor(d.mediaId).path
        }
    }
}.fold(
    onSuccess = { AppResult.Success(it) },
    onFailure = { if (it is CancellationException) throw it; AppResult.Failure(it.toDomainError()) },
)
