package app.pritanix.feature.canvas

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntSize
import app.pritanix.core.drawing.FillUnderlay
import app.pritanix.data.revision.RevisionRenderer
import app.pritanix.domain.drawing.DrawingReplay
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.marksOf
import kotlin.math.roundToInt

/**
 * Plays [replay] back over the page: the marks appear in the order they were made, an inked line
 * growing point by point, over 4.5 s; a second after the last mark [onFinished] runs.
 */
@Composable
internal fun HistoryReplayCard(replay: HistoryReplay, onFinished: () -> Unit) {
    val content = replay.content
    val model = remember(replay.playId) {
        DrawingReplay(marksOf(content.strokes, content.stickers, content.order, content.fills, content.styles))
    }
    val progress = remember(replay.playId) { mutableFloatStateOf(0f) }
    LaunchedEffect(replay.playId) { runReplayProgress(true, progress, onFinished) }
    val renderer = remember { RevisionRenderer() }
    // Sticker pictures by sticker id, the key the painter asks for.
    val pictures = remember(replay.playId) {
        content.stickers.mapNotNull { sticker -> replay.images[sticker.imageId]?.let { sticker.stickerId to it.asAndroidBitmap() } }.toMap()
    }
    val paper = content.note.backgroundColor ?: android.graphics.Color.WHITE
    Canvas(Modifier.fillMaxSize().testTag("history-replay")) {
        val width = size.width.roundToInt().coerceAtLeast(1)
        val height = size.height.roundToInt().coerceAtLeast(1)
        // The frame's completed marks, then the growing stroke as Ink.
        val frame = model.frame(progress.floatValue)
        val marks = frame.completed + listOfNotNull(frame.growing?.let { Mark.Ink(it) })
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = android.graphics.Canvas(bitmap)
        canvas.drawColor(paper)
        val underlay = FillUnderlay.forWhole(bitmap)
        try {
            val band = FillUnderlay.Band(underlay)
            for (index in marks.indices) {
                val picture = (marks[index] as? Mark.Image)?.let { pictures[it.sticker.stickerId] }
                renderer.paintMark(canvas, marks, index, picture, width, height, band) { pictures[it] }
            }
            drawImage(bitmap.asImageBitmap(), dstSize = IntSize(width, height))
        } finally {
            underlay.recycle()
        }
    }
}
