package app.pritanix.feature.canvas

import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.geometry.Rect

import app.pritanix.core.ui.nibi.OpeningPicture
import app.pritanix.domain.drawing.CanvasGeometry

// Point OpeningPicture at where the handed-off picture lands on this note's canvas: the box the
// picture is fitted into inside the canvas surface, in the surface's own coordinates.
internal suspend fun setOpeningDestination(
    handoff: OpeningPicture.Handoff?,
    noteId: String?,
    surfaceBounds: State<Rect>,
    state: State<CanvasUiState>,
) {
    val replica = handoff?.image
    // Return before waiting any frames, so nothing is set without both a note and a handoff.
    if (noteId == null || handoff == null) return
    // Nothing to fit against until the surface is measured and either the note has loaded or the
    // handed-off image is there to stand in for it.
    if (surfaceBounds.value.width <= 0f || (!state.value.loaded && replica == null)) return
    // Let two frames pass so the surface is laid out before it's measured.
    repeat(2) { withFrameNanos { } }
    // Read the bounds only after the frames have passed, since the surface may have moved or
    // resized while waiting.
    val container = surfaceBounds.value
    val fit =
        if (!state.value.loaded && replica != null) {
            // Until the note has loaded, fit the handed-off image's own shape.
            val shownRatio =
                replica.width.toFloat() / replica.height.toFloat()
            val surfaceRatio = container.width / container.height
            // Fit by width when the surface is narrower than the image, else by height. For
            // example, a 1000×500 surface with a 4:3 image gets fitted by height: 667×500, left
            // inset 167, top 0.
            val fittedWidth = if (surfaceRatio < shownRatio) container.width else container.height * shownRatio
            val fittedHeight = if (surfaceRatio < shownRatio) container.width / shownRatio else container.height
            CanvasGeometry.Box(
                (container.width - fittedWidth) / 2f,
                (container.height - fittedHeight) / 2f,
                fittedWidth,
                fittedHeight,
            )
        } else {
            // Fit the draft background's aspect ratio into the surface.
            val ratio = state.value.draft.background.aspectRatio
            // Guards the ratio division. With an unmeasured surface the box is empty, so the
            // destination collapses to the surface's top-left corner.
            if (container.width <= 0f || container.height <= 0f) {
                CanvasGeometry.Box(0f, 0f, 0f, 0f)
            } else {
                val wide = container.width / container.height < ratio.ratio
                val fittedWidth = if (wide) container.width else ratio.ratio * container.height
                val fittedHeight = if (wide) container.width / ratio.ratio else container.height
                CanvasGeometry.Box(
                    (container.width - fittedWidth) / 2f,
                    (container.height - fittedHeight) / 2f,
                    fittedWidth,
                    fittedHeight,
                )
            }
        }
    // The box is measured inside the canvas surface, so offset it by where that surface sits.
    OpeningPicture.setDestination(
        noteId,
        Rect(
            left = container.left + fit.left,
            top = container.top + fit.top,
            right = container.left + fit.left + fit.width,
            bottom = container.top + fit.top + fit.height,
        ),
    )
}
