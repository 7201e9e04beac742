package app.pritanix.renderer

import android.graphics.Bitmap
import android.view.PixelCopy

/** Hands the copied bitmap to the callback, or null when the copy failed. */
internal class GpuCanvasPixelCopyListener(
    private val callback: (Bitmap?) -> Unit,
    private val bitmap: Bitmap,
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        // Any result other than SUCCESS passes null, never a partly copied bitmap.
        callback(if (copyResult == PixelCopy.SUCCESS) bitmap else null)
    }
}
