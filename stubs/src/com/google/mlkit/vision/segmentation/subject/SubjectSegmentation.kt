// Stand-in for ML Kit subject segmentation (com.google.mlkit:subject-segmentation, a Play services module not
// served here): computes a simple real foreground mask. The background is what a flood from the image's border
// reaches through pixels close to the border's colour (or transparent ones); everything else is the subject,
// with confidence 1. Answers with an already-complete real gms Task.
package com.google.mlkit.vision.segmentation.subject

import android.graphics.Bitmap
import app.pritanix.stubs.CompletedTask
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import java.nio.FloatBuffer

object SubjectSegmentation {
    @JvmStatic
    fun getClient(options: SubjectSegmenterOptions): SubjectSegmenter = SubjectSegmenter(options)
}

class SubjectSegmenterOptions private constructor(val confidenceMask: Boolean, val foregroundBitmap: Boolean) {
    class Builder {
        private var confidenceMask = false
        private var foregroundBitmap = false
        fun enableForegroundConfidenceMask(): Builder = apply { confidenceMask = true }
        fun enableForegroundBitmap(): Builder = apply { foregroundBitmap = true }
        fun build(): SubjectSegmenterOptions = SubjectSegmenterOptions(confidenceMask, foregroundBitmap)
    }
}

/**
 * This result has no list of individual subjects, which ML Kit's SubjectSegmentationResult also
 * offers.
 */
class SubjectSegmentationResult(val foregroundConfidenceMask: FloatBuffer?, val foregroundBitmap: Bitmap?)

class SubjectSegmenter internal constructor(private val options: SubjectSegmenterOptions) : Closeable {
    @Volatile private var closed = false

    fun process(image: InputImage): Task<SubjectSegmentationResult> = CompletedTask.run {
        check(!closed) { "This segmenter is closed" }
        // rotationDegrees is not applied, so the mask and the foreground bitmap follow the bitmap
        // as stored, whereas ML Kit takes the image's rotation into account.
        val bitmap = image.bitmapInternal
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val background = background(pixels, width, height)
        val mask = FloatBuffer.allocate(pixels.size)
        for (i in pixels.indices) mask.put(i, if (background[i]) 0f else 1f)
        val foreground = if (options.foregroundBitmap) {
            val cut = IntArray(pixels.size) { if (background[it]) 0 else pixels[it] }
            Bitmap.createBitmap(cut, width, height, Bitmap.Config.ARGB_8888)
        } else null
        SubjectSegmentationResult(if (options.confidenceMask) mask else null, foreground)
    }

    override fun close() {
        closed = true
    }

    private companion object {
        const val TOLERANCE = 48

        /** Marks the pixels a flood from the border reaches through colours near the border's mean colour. */
        fun background(pixels: IntArray, width: Int, height: Int): BooleanArray {
            val border = (0 until width).flatMap { listOf(it, (height - 1) * width + it) } +
                (0 until height).flatMap { listOf(it * width, it * width + width - 1) }
            val opaque = border.map { pixels[it] }.filter { it ushr 24 != 0 }
            val mean = if (opaque.isEmpty()) 0 else intArrayOf(16, 8, 0).fold(0) { acc, shift ->
                acc or ((opaque.sumOf { (it shr shift) and 0xff } / opaque.size) shl shift)
            }
            fun near(pixel: Int): Boolean {
                if (pixel ushr 24 == 0) return true
                if (opaque.isEmpty()) return false
                var sum = 0
                for (shift in intArrayOf(16, 8, 0)) {
                    val d = ((pixel shr shift) and 0xff) - ((mean shr shift) and 0xff)
                    sum += d * d
                }
                return sum <= TOLERANCE * TOLERANCE
            }
            val seen = BooleanArray(pixels.size)
            val queue = ArrayDeque<Int>()
            for (index in border) if (!seen[index] && near(pixels[index])) { seen[index] = true; queue.add(index) }
            while (queue.isNotEmpty()) {
                val index = queue.removeFirst()
                val x = index % width
                val y = index / width
                for ((nx, ny) in arrayOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1)) {
                    if (nx !in 0 until width || ny !in 0 until height) continue
                    val next = ny * width + nx
                    if (!seen[next] && near(pixels[next])) { seen[next] = true; queue.add(next) }
                }
            }
            return seen
        }
    }
}
