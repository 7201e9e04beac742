/*
 * Captures a drawn graphics layer, copies it to an immutable ARGB_8888 bitmap, blurs it on a
 * background dispatcher and publishes the result into compose state.
 */
package app.pritanix.feature.widget

import android.graphics.Bitmap

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun captureBlurredContent(
    context: android.content.Context,
    capture: GraphicsLayer,
    focused: Boolean,
    blurred: MutableState<ImageBitmap?>,
) {
    // When unfocused, blurred keeps its previous value.
    if (!focused) return
    // Wait two frames so the captured layer has been drawn.
    withFrameNanos {}
    withFrameNanos {}
    // copy yields a new, immutable bitmap that is handed to the background blur.
    val source = capture.toImageBitmap().asAndroidBitmap().copy(Bitmap.Config.ARGB_8888, false)
    blurred.value =
        withContext(Dispatchers.Default) {
            BlurredCardImageBitmapHolder.from(context, source)
        }
}
