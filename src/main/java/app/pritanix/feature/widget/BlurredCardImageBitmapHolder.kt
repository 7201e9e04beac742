package app.pritanix.feature.widget

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/**
 * The blurred copy of a captured card, for phones before API 31 where the blur modifier does
 * nothing: the same 12 dp radius, capped at the 25 px the blur script allows.
 */
internal object BlurredCardImageBitmapHolder {
    @Suppress("DEPRECATION")
    fun from(context: Context, source: Bitmap): ImageBitmap {
        val radius = (12f * context.resources.displayMetrics.density).coerceIn(1f, 25f)
        val script = RenderScript.create(context)
        try {
            val input = Allocation.createFromBitmap(script, source)
            val output = Allocation.createTyped(script, input.type)
            ScriptIntrinsicBlur.create(script, Element.U8_4(script)).apply {
                setRadius(radius)
                setInput(input)
                forEach(output)
            }
            val blurred = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            output.copyTo(blurred)
            return blurred.asImageBitmap()
        } finally {
            script.destroy()
        }
    }
}
