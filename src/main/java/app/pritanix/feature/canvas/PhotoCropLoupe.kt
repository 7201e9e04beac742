package app.pritanix.feature.canvas

import android.graphics.Bitmap

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.photo.PhotoCrop
import app.pritanix.domain.photo.PhotoFrameKt.pictureWithin

import kotlin.math.min
import kotlin.math.roundToInt

// Picks a colour off the photograph under the finger and shows it in the loupe;
// on release the picked colour becomes the border colour.
internal suspend fun AwaitPointerEventScope.trackLoupe(
    frame: Rect,
    crop: PhotoCrop,
    borderFrame: ImageFrame?,
    bitmap: Bitmap,
    loupe: MutableState<Pair<Offset, Int>?>,
    borderArgb: MutableState<Int>,
    keptArgb: MutableState<Int?>,
    sampling: MutableState<Boolean>,
) {
    // A press already consumed elsewhere still starts sampling; consuming it here keeps other
    // handlers from acting on it.
    val down = awaitFirstDown(requireUnconsumed = false)
    look(frame, crop, borderFrame, bitmap, loupe, down.position)
    down.consume()
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Main)
        // Only the first pointer is followed; other fingers are ignored.
        val change = event.changes.firstOrNull { it.id == down.id }
        // On lift, or when the tracked pointer is gone, the last colour shown becomes the border
        // colour. If no colour was ever shown, the border colour and sampling are left as they
        // were.
        if (change == null || !change.pressed) {
            val picked = loupe.value
            if (picked != null) {
                borderArgb.value = picked.second
                keptArgb.value = null
                sampling.value = false
            }
            loupe.value = null
            return
        }
        look(frame, crop, borderFrame, bitmap, loupe, change.position)
        change.consume()
    }
}

// Maps a screen position inside the crop frame to a source pixel and stores it,
// opaque, in the loupe. Positions outside the frame (or outside the picture
// within a border) leave the loupe unchanged.
private fun look(
    frame: Rect,
    crop: PhotoCrop,
    borderFrame: ImageFrame?,
    bitmap: Bitmap,
    loupe: MutableState<Pair<Offset, Int>?>,
    position: Offset,
) {
    val argb: Int? = run {
        if (!frame.contains(position)) return@run null
        val cropWidthPx = (crop.right - crop.left) * bitmap.width
        val cropHeightPx = (crop.bottom - crop.top) * bitmap.height
        val sourceX: Float
        val sourceY: Float
        if (borderFrame == null) {
            sourceX = (position.x - frame.left) / (frame.right - frame.left) * cropWidthPx + crop.left * bitmap.width
            sourceY = (position.y - frame.top) / (frame.bottom - frame.top) * cropHeightPx + crop.top * bitmap.height
        } else {
            val box = pictureWithin(borderFrame, frame.right - frame.left, frame.bottom - frame.top)
            val x = position.x - frame.left - box.left
            val y = position.y - frame.top - box.top
            // Touches on the border band, outside the picture, are not sampled.
            if (x !in 0f..box.width || y !in 0f..box.height) return@run null
            val cropLeftPx = crop.left * bitmap.width
            val cropTopPx = crop.top * bitmap.height
            // The picture inside the border is centred in the crop at the box's aspect
            val aspect = box.width / box.height
            // For example, a 1000×500 px crop with a square box gives a visible area of 500×500
            // starting 250 px in.
            val visibleWidth = min(cropWidthPx, cropHeightPx * aspect)
            val visibleHeight = visibleWidth / aspect
            val visibleLeft = (cropWidthPx - visibleWidth) / 2f + cropLeftPx
            val visibleTop = (cropHeightPx - visibleHeight) / 2f + cropTopPx
            sourceX = (visibleWidth + visibleLeft - visibleLeft) * (x / box.width) + visibleLeft
            sourceY = (visibleHeight + visibleTop - visibleTop) * (y / box.height) + visibleTop
        }
        // Rounding at the far edge can reach the bitmap's width or height, so the index is
        // clamped. Alpha is forced to full, so the loupe and border colour are always opaque.
        bitmap.getPixel(
            sourceX.roundToInt().coerceIn(0, bitmap.width - 1),
            sourceY.roundToInt().coerceIn(0, bitmap.height - 1),
        ) or 0xff000000.toInt()
    }
    if (argb != null) {
        loupe.value = position to argb
    }
}
