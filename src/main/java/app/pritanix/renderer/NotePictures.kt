package app.pritanix.renderer

import android.graphics.Bitmap
import android.graphics.Color
import java.io.Closeable
import java.nio.ByteBuffer

/** The bitmap's pixels as RGBA bytes; other configs are copied to ARGB_8888 first, so 4 bytes a pixel. */
fun rgbaOf(bitmap: Bitmap): ByteArray {
    val argb = if (bitmap.config == Bitmap.Config.ARGB_8888) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, false)
    val bytes = ByteArray(argb.width * argb.height * 4)
    argb.copyPixelsToBuffer(ByteBuffer.wrap(bytes))
    return bytes
}

/**
 * The offscreen renderer that note pictures are drawn beside: one device, made on first use and
 * kept. Films are set up while holding this object's lock.
 */
object NotePictures {
    /** The device's handle, 0 until one is made. */
    @Volatile
    var device = 0L
        private set

    /** Makes the device when there is none yet; false when the renderer cannot make one. */
    fun canStart(): Boolean {
        if (device == 0L) device = runCatching { NativeRenderer.createOffscreen(1, 1, Color.WHITE) }.getOrDefault(0L)
        return device != 0L
    }

    /** An offscreen renderer made beside the device, [width] by [height] pixels; closing destroys it. */
    class Film(val handle: Long, val width: Int, val height: Int) : Closeable {
        override fun close() = NativeRenderer.destroy(handle)
    }
}
