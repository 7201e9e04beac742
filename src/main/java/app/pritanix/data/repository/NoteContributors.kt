package app.pritanix.data.repository

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.feature.canvas.CutAlign
import app.pritanix.feature.canvas.GpuCanvasFeed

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
