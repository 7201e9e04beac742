package app.pritanix.data.local.dao

import app.pritanix.data.local.entity.PendingRevisionEntity

/**
 * A queue entry minus its overlay payload, as read by [PendingRevisionDao_Impl.find] and
 * [PendingRevisionDao_Impl.sendable].
 */
public data class PendingRevisionHeader(
  public val pendingId: String,
  public val noteId: String,
  public val baseSequence: Int,
  public val liveSessionId: String?,
  public val state: String,
  public val attempts: Int,
  public val lastFailure: String?,
  public val createdAt: Long,
  public val updatedAt: Long,
  public val roomId: String?,
) {
  /**
   * Reattaches the streamed [overlayJson] to rebuild the full entry.
   */
  public fun withPayload(overlayJson: String): PendingRevisionEntity =
      PendingRevisionEntity(
          pendingId = pendingId,
          noteId = noteId,
          baseSequence = baseSequence,
          liveSessionId = liveSessionId,
          state = state,
          attempts = attempts,
          lastFailure = lastFailure,
          createdAt = createdAt,
          updatedAt = updatedAt,
          roomId = roomId,
          payload = overlayJson,
      )
}
