package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.DrawingDraft
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Writes [draft] under the draft lock, unless the model has been handed off or a
 * newer save has superseded this one by the time the lock is held.
 */
class PersistAction(
  private val model: CanvasViewModel,
  private val save: Long,
  private val draft: DrawingDraft,
) {
  /**
   * The lock is shared with PostNowAction, so a post and a draft write never run at the same time.
   */
  suspend fun run() = model.draftWrites.withLock {
    // Nothing is written once the model has been handed off.
    if (model.handedOff) return@withLock

    // Only the most recently scheduled save writes.
    if (save != model.latestSave) return@withLock

    // Repository and key are read after both checks pass, while the lock is still held.
    val draftRepository = model.draftRepository
    val draftKey = model.draftKey
    // The repository write runs on the repository's own dispatcher.
    withContext(draftRepository.io) {
      draftRepository.persistDraft(
        draftKey = draftKey,
        drawing = draft,
      )
    }
  }
}
