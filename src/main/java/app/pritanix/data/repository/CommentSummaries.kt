package app.pritanix.data.repository

import app.pritanix.data.local.dao.NoteCommentDao
import app.pritanix.data.local.entity.NoteCommentSummaryEntity
import app.pritanix.data.remote.dto.CommentSummaryDto

/**
 * Stores comment summaries for a just-fetched list. A note without a summary has its row
 * removed. Any failure is swallowed.
 */
internal suspend fun storeListedSummaries(
  dao: NoteCommentDao,
  listed: ArrayList<Pair<String, CommentSummaryDto?>>,
) {
  // A failure partway leaves earlier upserts or deletes in place. Nothing here rolls them back.
  runCatching {
    val rows = listed.mapNotNull { (noteId, summary) ->
      summary?.let {
        NoteCommentSummaryEntity(
          noteId = noteId,
          count = it.count,
          latestCommentId = it.latest.commentId,
          latestAuthorUserId = it.latest.authorUserId,
          latestPreview = it.latest.preview,
          latestCreatedAt = it.latest.createdAt,
        )
      }
    }
    // Skipped when no listed note has a summary, so an empty upsert is never issued.
    if (rows.isNotEmpty()) dao.upsertSummaries(rows)
    // Rows of notes without a summary are deleted in batches of 500 ids.
    listed.mapNotNull { if (it.second == null) it.first else null }.chunked(500).forEach { batch ->
      dao.deleteSummaries(batch)
    }
  }
}
