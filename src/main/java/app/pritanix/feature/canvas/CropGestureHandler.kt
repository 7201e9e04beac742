/*
 * Wraps the photo-crop gesture as a callable that a pointer-input scope can invoke, so every
 * gesture reuses the same captured rectangle, crop, frame, bitmap and shared hover and stylus
 * callback states.
 */
package app.pritanix.feature.canvas

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputScope
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.photo.PhotoCrop

internal class CropGestureHandler(
    private val rect: Rect,
    private val crop: PhotoCrop,
    private val frame: ImageFrame,
    private val bitmap: Bitmap,
    private val hoverAt: MutableState<Offset?>,
    private val stylusHovering: MutableState<(() -> Unit)?>,
    private val stylusZoom: MutableState<(() -> Unit)?>,
    private val stylusColourStep: MutableState<((Int) -> Unit)?>,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        // awaitEachGesture reruns the block once per gesture after all pointers lift, so local
        // state inside the block starts fresh each time.
        scope.awaitEachGesture {
            photoCropGesture(rect, crop, frame, bitmap, hoverAt, stylusHovering, stylusZoom, stylusColourStep)
        }
    }
}
