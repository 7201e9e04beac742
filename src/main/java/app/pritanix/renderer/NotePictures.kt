package app.pritanix.renderer

import android.graphics.Bitmap
import java.nio.ByteBuffer

/** The bitmap's pixels as RGBA bytes; other configs are copied to ARGB_8888 first, so 4 bytes a pixel. */
fun rgbaOf(bitmap: Bitmap): ByteArray {
    val argb = if (bitmap.config == Bitmap.Config.ARGB_8888) bitmap else bitmap.copy(Bitmap.Config.ARGB_8888, false)
    val bytes = ByteArray(argb.width * argb.height * 4)
    argb.copyPixelsToBuffer(ByteBuffer.wrap(bytes))
    return bytes
}
