package app.pritanix.feature.canvas

import kotlinx.coroutines.sync.withLock

/**
 * Posts the note built from [state] under the draft lock, so it cannot interleave
 * with a draft save.
 */
class PostNowAction(
  private val model: CanvasViewModel,
  private val key: String,
  private val chat: String,
  private val state: CanvasUiState,
) {
  /**
   * This is the same lock PersistAction takes, so a post waits for any draft write already in
   * progress.
   */
  suspend fun run() = model.draftWrites.withLock {
    model.newNotes.post(key, chat, state.draft, state.backgroundPath)
  }
}
