package app.pritanix.feature.canvas

import androidx.lifecycle.viewModelScope
import app.pritanix.core.ui.UiText
import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.data.repository.cachedReconstruct
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.valueOrNull
import app.pritanix.staging.R
import app.pritanix.domain.note.LiveNotes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class LoadNoteBlock(private val model: CanvasViewModel, private val noteId: String) {
  suspend operator fun invoke(scope: CoroutineScope) {
    // If neither source yields a profile, the author ids keep their old values.
    val profile = model.identity() ?: model.identityRepository.profile().valueOrNull()
    profile?.let {
      model.authorUserId = it.userId
      model.authorDeviceId = it.deviceId
    }

    val cachedDraft = (model.draftRepository.load(noteId) as? AppResult.Success)?.value

    // A failure reading the outbox leaves the queued revisions as they were.
    val pending = runCatching { model.outbox.pendingRevisions(noteId).first() }.getOrNull()
    pending?.let { items -> model._uiState.update { it.copy(queued = items) } }

    when (val cached = (model.noteRepository as NoteRepositoryImpl).cachedReconstruct(noteId)) {
      is AppResult.Success -> {
        // A cached copy is available: paint it without syncing.
        val content = cached.value
        model.refreshRevisionCompatibility(content.note.conversationId)
        model.applyNoteContent(content, cachedDraft, profile?.userId)
      }
      else -> {
        // Nothing usable cached: sync the note before painting.
        when (val synced = model.noteRepository.note(noteId)) {
          is AppResult.Success -> {
            val content = synced.value
            model.refreshRevisionCompatibility(content.note.conversationId)
            model.applyNoteContent(content, cachedDraft, profile?.userId)
            // Live handling runs only after a sync; a cached copy never joins a live note.
            if (content.note.live != null) {
              model.joinedLiveNoteId = noteId
              if (content.note.creatorUserId != model.authorUserId) model.requireLink()
              if (content.note.live.ended) {
                model.liveNoteEnded(noteId)
              } else {
                model.liveNotes.hold(noteId)
                // Cancel any earlier hold loop first so only one runs per view model.
                model.liveHold?.cancel()
                // Launched in the view model scope so the hold outlives this load block.
                model.liveHold =
                  model.viewModelScope.launch { model.liveNotes.holdLoop(noteId) }
              }
            }
          }
          is AppResult.Failure -> {
            model._uiState.update {
              it.copy(
                openingFailed = true,
                openingError =
                  if (it.openingPreview != null) {
                    UiText.Res(R.string.canvas_open_preview_only)
                  } else {
                    UiText.Res(R.string.canvas_open_failed)
                  },
              )
            }
          }
        }
      }
    }
  }
}

/** Renews the lease of the live note [noteId] every minute while the canvas shows it. */
internal suspend fun LiveNotes.holdLoop(noteId: String) {
  while (true) {
    delay(60_000L)
    hold(noteId)
  }
}

/** Someone else's live note: drawing on it waits for the link to its session, open once sharing. */
internal fun CanvasViewModel.requireLink() {
  _uiState.update { if (it.sharing) it else it.copy(joinGate = JoinGate.CONNECTING) }
}

/**
 * The live note this canvas joined has ended: it is held no longer, and what is on the page stays
 * on this phone as the conversation's own draft.
 */
internal suspend fun CanvasViewModel.liveNoteEnded(noteId: String) {
  if (joinedLiveNoteId != noteId) return
  joinedLiveNoteId = null
  liveHold?.cancel()
  liveHold = null
  _uiState.value.note?.conversationId?.let { keepAsOwnDraft(it) }
}

/** Reads the conversation's revision-format floor again; the one kept stays when the backend does not answer. */
internal fun CanvasViewModel.refreshRevisionCompatibility(conversationId: String) {
  viewModelScope.launch {
    runCatching { revisionCompatibility.refresh(conversationId, System.currentTimeMillis()) }
  }
}
