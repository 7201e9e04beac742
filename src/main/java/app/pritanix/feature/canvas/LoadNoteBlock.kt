package app.pritanix.feature.canvas

import androidx.lifecycle.viewModelScope
import app.pritanix.core.ui.UiText
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.valueOrNull
import app.pritanix.staging.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class LoadNoteBlock(private val model: CanvasViewModel, private val noteId: String) : suspend CoroutineScope.() -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // If neither source yields a profile, the author ids keep their old values.
    val profile = model.identity() ?: model.identityRepository.profile().valueOrNull()
    profile?.let {
      model.authorUserId = it.userId
      model.authorDeviceId = it.deviceId
    }

    val cachedDraft = (model.draftRepository.load(noteId) as? AppResult.Success)?.value

    // A failure reading the outbox leaves openingPendingRevisions as it was.
    val pending = runCatching { model.outbox.pendingRevisions(noteId).first() }.getOrNull()
    pending?.let { items -> model._uiState.update { it.copy(openingPendingRevisions = items) } }

    when (val cached = model.noteRepository.cachedReconstruct(noteId)) {
      is AppResult.Success -> {
        // A cached copy is available: paint it without syncing.
        val content = cached.value
        model.refreshRevisionCompatibility(content.note.conversationId)
        model.applyNoteContent(content, cachedDraft, profile?.userId)
      }
      else -> {
        // Nothing usable cached: sync the note before painting.
        when (val synced = model.noteRepository.syncOnly(noteId)) {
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
