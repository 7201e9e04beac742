package app.pritanix.data.repository

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import app.pritanix.data.revision.RevisionCodec
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.error.AppResult
import app.pritanix.feature.canvas.CutAlign
import app.pritanix.feature.canvas.GpuCanvasFeed
import java.util.concurrent.CancellationException

/** Distinct non-blank authors of this revision's items; empty on any failure. */
internal suspend fun NoteRepositoryImpl.contributorAuthors(
    noteId: String,
    revisionId: String,
    allowNetwork: Boolean,
): AppResult<List<String>> = runCatching {
    // Any failure, including a fetch error, becomes an empty Success rather than a Failure;
    // cancellation still propagates.
    val bytes = deltaBytes(noteId, revisionId, allowNetwork)
    val payload = RevisionCodec.decode(bytes)
        ?: return@runCatching emptyList<String>() // undecodable -> no authors
    val authors = buildList {
        payload.strokes.forEach { add(it.authorUserId) }
        payload.stickers.forEach { add(it.authorUserId) }
        payload.fills.forEach { add(it.authorUserId) }
        payload.styles.forEach { add(it.authorUserId) }
    }
    // Blank ids are dropped; toSet keeps first-seen order while collapsing duplicate authors.
    authors.filter { it.isNotBlank() }.toSet().toList()
}.fold(
    onSuccess = { AppResult.Success(it) },
    onFailure = { e ->
        if (e is CancellationException) throw e
        AppResult.Success(emptyList())
    },
)

/** Clears both states, then, when enabled and a feed exists, stores a GPU snapshot of the box. */
internal suspend fun refreshCanvasSnapshot(
    feed: GpuCanvasFeed?,
    box: () -> CanvasGeometry.Box,
    snapshotState: MutableState<Bitmap?>,
    resetState: MutableState<Any?>,
    allowNetwork: Boolean,
) {
    // Both states are cleared before the early return, so a disabled or missing feed leaves no
    // stale snapshot.
    snapshotState.value = null
    resetState.value = null
    if (!allowNetwork || feed == null) return
    val snapshot = CutAlign.gpuSnapshot(feed, box())
    snapshotState.value = snapshot
}
