package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.Density

import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.drawing.Sticker

import kotlin.math.min

// Keep the words in sight while typing: one zoom-and-pan that centres them in the part of the
// surface above the keyboard. With no words, zoom back out if this had zoomed in. Skipped once
// something else has moved the view away from where this left it.
internal suspend fun focusWords(
    words: Sticker?,
    zoom: CanvasZoom,
    held: State<Sticker?>,
    typing: Boolean,
    windowHeight: Float,
    keyboardBottom: Int,
    density: Density,
    wordsView: MutableState<Pair<Float, Offset>?>,
    zoomedToWords: MutableState<Boolean>,
    surfaceBounds: State<Rect>,
    wordsId: String,
    wordsLeftAlone: MutableState<Boolean>,
    state: State<CanvasUiState>,
) {
    // Forget the remembered view so stale values aren't compared next time. wordsLeftAlone is not
    // cleared here, so once set it stays set.
    if (words == null) {
        wordsView.value = null
        if (zoomedToWords.value) {
            zoomedToWords.value = false
            CutAlign.animateView(zoom, Pair(1f, Offset.Zero))
        }
        return
    }

    val container = surfaceBounds.value
    if (container.width <= 0f) return

    // While the words sticker is held, follow the held copy so the zoom uses its live position and
    // size.
    val visual = held.value?.takeIf { it.stickerId == wordsId } ?: words

    val current = zoom.scale
    val currentPan = zoom.pan
    // Exact float comparison, so any change to scale or pan since this last zoomed counts as the
    // view having moved.
    if (wordsView.value?.let { it.first != current || it.second != currentPan } == true) {
        // The view moved since this last zoomed it; leave it alone from now on.
        wordsLeftAlone.value = true
    }
    if (wordsLeftAlone.value) return

    // Room for the words below the surface's top: the window above the keyboard inset, and when not
    // typing also above the writing band's fan rows.
    val reserved =
        if (typing) {
            0f
        } else {
            val customize = state.value.textLook.backgroundArgb != null
            with(density) { CutAlign.fanHeight(CutAlign.fanRowsFor(WheelItem.Write, customize, true, true)).toPx() }
        }
    val availableBottom = windowHeight - keyboardBottom - reserved - container.top
    // Kept between 1 and the surface height, so the divisions below never see zero or a negative
    // room. For example, a window of 2000, keyboard 900, surface top 100 gives room 1000.
    val limit = availableBottom.coerceIn(1f, container.height)

    // The artboard: the draft background's aspect ratio fitted into the surface.
    val ratio = state.value.draft.background.aspectRatio
    val box =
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

    val center = visual.center
    val stickerWidth = visual.width
    val stickerRatio = visual.aspectRatio
    val target =
        if (box.width <= 0f || box.height <= 0f) {
            Pair(1f, Offset.Zero)
        } else {
            // At least 1px, so a zero-width sticker can't divide by zero.
            val stickerPx = (stickerWidth * box.width).coerceAtLeast(1f)
            // Grow until the words take 70% of the surface's width or of the room above the keyboard.
            val scale =
                min(
                    container.width * 0.7f / stickerPx,
                    0.7f * limit / (stickerPx / stickerRatio.coerceAtLeast(0.1f)),
                ).coerceIn(1f, 2.5f)
            val scaledWidth = box.width * scale
            val scaledHeight = box.height * scale
            // Slack is how far the zoomed artboard overhangs each side. Panning past it would pull
            // the artboard's edge into view.
            val slackX = (scaledWidth - box.width) / 2f
            val slackY = (scaledHeight - box.height) / 2f
            // Centre the words in the visible area, clamped to the slack the zoom adds.
            val panX = container.width / 2f - (center.x * scaledWidth + (box.left - slackX))
            val panY = limit / 2f - (center.y * scaledHeight + (box.top - slackY))
            Pair(scale, Offset(panX.coerceIn(-slackX, slackX), panY.coerceIn(-slackY, slackY)))
        }

    // Set before animating, so words going null later still zooms back out even if this animation
    // doesn't finish.
    zoomedToWords.value = true
    CutAlign.animateView(zoom, target)
    // Remember the view this left, to notice when something else moves it.
    wordsView.value = Pair(zoom.scale, zoom.pan)
}
