package app.pritanix.feature.conversations

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.net.Uri
import androidx.compose.ui.geometry.Offset
import java.io.File

/** One drawing step on the square paper of [DrawPictureScreen]. */
sealed interface NibiDrawOp {
    /** A stroke: its ARGB [color], its [width] and its [points], all as fractions of the paper's width. */
    data class Path(val color: Int, val width: Float, val points: List<Offset>) : NibiDrawOp
}

/** A picture drawn on [DrawPictureScreen]: its strokes in drawing order. */
class NibiPicture(private val context: Context, val ops: List<NibiDrawOp.Path>) {

    /** Draws the strokes on white paper [size] px square, as the screen draws them, into a new PNG in the cache; returns its uri. */
    fun save(size: Int = 1024): String {
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(android.graphics.Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        ops.forEach { op ->
            paint.color = op.color
            val stroke = op.width * size
            // A single point (a tap) is a dot as wide as the stroke.
            if (op.points.size == 1) {
                paint.style = Paint.Style.FILL
                canvas.drawCircle(op.points[0].x * size, op.points[0].y * size, stroke / 2, paint)
            } else {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = stroke
                val path = Path()
                op.points.forEachIndexed { index, point ->
                    if (index == 0) path.moveTo(point.x * size, point.y * size) else path.lineTo(point.x * size, point.y * size)
                }
                canvas.drawPath(path, paint)
            }
        }
        val file = File(File(context.cacheDir, "pictures").apply { mkdirs() }, "picture-${System.nanoTime()}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        bitmap.recycle()
        return Uri.fromFile(file).toString()
    }
}
