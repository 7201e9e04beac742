package app.pritanix.data.gif

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import app.pritanix.staging.R
import app.pritanix.core.drawing.FillUnderlay
import app.pritanix.data.preferences.GpuCanvasStore
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.data.revision.RevisionRenderer
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.marksOf
import app.pritanix.domain.drawing.resolvedStyles
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.note.GifKind
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.renderer.NativeRenderer
import app.pritanix.renderer.NotePictures
import app.pritanix.renderer.rgbaOf

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File
import java.io.IOException
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Turns a note into a share-sized GIF: a mark-by-mark replay of the page, or a
 * flip book of its saved revisions.
 */
@Singleton
class NoteGifExporterImpl @Inject internal constructor(
    @ApplicationContext private val context: Context,
    private val notes: NoteRepository,
    private val stickers: StickerRepositoryImpl,
    private val renderer: RevisionRenderer,
    @Named("io") private val io: CoroutineDispatcher,
    private val gpuCanvas: GpuCanvasStore? = null,
) {
    /**
     * Every frame carries the same small wordmark chip.
     */
    private val wordmark: Drawable? by lazy { ContextCompat.getDrawable(context, R.drawable.wordmark) }

    /**
     * Writes the [kind] GIF of note [noteId] into the cache's gifs folder and answers its path;
     * an I/O failure while writing is a storage error.
     */
    suspend fun export(kind: GifKind, noteId: String, onProgress: (Float) -> Unit): AppResult<String> = withContext(io) {
        try {
            val dir = File(context.cacheDir, "gifs").apply { mkdirs() }
            // Each kind always maps to one fixed name, so a new export of that kind reuses the
            // previous file's path in the cache.
            val name = if (kind == GifKind.REPLAY) "nibi-replay.gif" else "nibi-versions.gif"
            val file = File(dir, name)
            // Only IOException is turned into a storage failure; other exceptions from replay or
            // flipBook propagate.
            when (kind) {
                GifKind.REPLAY -> replay(noteId, file, onProgress)
                GifKind.REVISIONS -> flipBook(noteId, file, onProgress)
            }
        } catch (e: IOException) {
            AppResult.Failure(DomainError.Storage)
        }
    }

    /**
     * Replays the note from a clean page, one mark after another, in the order
     * they were drawn.
     */
    suspend fun replay(id: String, out: File, onProgress: (Float) -> Unit): AppResult<String> {
        val content = when (val result = notes.content(id)) {
            is AppResult.Success -> result.value
            is AppResult.Failure -> return result
        }
        // With no store, or the option off, only the CPU path runs.
        val gpuPath = gpuCanvas?.enabled?.first() == true
        val order = marksOf(content.strokes, content.stickers, content.order, content.fills, content.styles)
            .let { marks -> if (gpuPath) marks else marks.resolvedStyles() }
        val pictures = pictures(order)

        // Pacing: an ink mark weighs one unit per point, anything else a fixed 12.
        val persistedWeight = order.map { mark ->
            when (mark) {
                is Mark.Ink -> maxOf(1, mark.stroke.points.size)
                else -> 12
            }
        }
        // Prefix sums of the weights: trail[i] is the clock time at which mark i starts. Weights
        // [3, 12, 5] give [0, 3, 15, 20], so total is 20.
        val trail = IntArray(order.size + 1).also { prefix ->
            persistedWeight.forEachIndexed { index, weight -> prefix[index + 1] = prefix[index] + weight }
        }
        val total = trail.last()
        // At most 72 timed frames, however long the note.
        val frameCount = min(72, max(1, total))

        // The ink mark at [index] cut to the points drawn by [time], or null when
        // it is not ink or has not started yet.
        fun growing(index: Int, time: Long): Mark.Ink? {
            val ink = order.getOrNull(index) as? Mark.Ink ?: return null
            val start = trail[index].toLong()
            // A mark whose start has not been passed shows nothing.
            if (time <= start) return null
            // The points shown are the time elapsed since the mark started, at least one and at
            // most all. A mark starting at 3 shows 2 points at time 5.
            val shown = (time - start).toInt().coerceIn(1, ink.stroke.points.size)
            return Mark.Ink(ink.stroke.copy(points = ink.stroke.points.take(shown)))
        }

        if (gpuPath) {
            val aspectRatio = content.background.aspectRatio
            val paperColour = (content.background as? CanvasBackground.Colour)?.argb
            val (filmWidth, filmHeight) = renderer.sizeOf(aspectRatio, 1080)
            val backdrop = content.backgroundPath
                ?.let { path -> BitmapFactory.decodeFile(path) }
                ?.let { decoded -> Bitmap.createScaledBitmap(decoded, filmWidth, filmHeight, true) }
            val placed = renderer.placed(aspectRatio, order, filmWidth) { stickerId -> pictures[stickerId] }
            // The native film is set up under the NotePictures lock.
            val native = synchronized(NotePictures) {
                // A null here, including a zero handle, sends the export to the CPU path.
                if (!NotePictures.canStart()) return@synchronized null
                val handle = NativeRenderer.createBeside(NotePictures.device, filmWidth, filmHeight)
                if (handle == 0L) return@synchronized null
                NativeRenderer.setPaper(handle, paperColour ?: Color.WHITE)
                if (backdrop != null) {
                    NativeRenderer.setBackground(handle, backdrop.width, backdrop.height, rgbaOf(backdrop))
                }
                for (picture in placed) {
                    NativeRenderer.setPicture(
                        handle,
                        picture.id.encodeToByteArray(),
                        picture.bitmap.width,
                        picture.bitmap.height,
                        rgbaOf(picture.bitmap),
                        picture.margin,
                    )
                }
                NotePictures.Film(handle, filmWidth, filmHeight)
            }
            val film = native?.let { RevisionRenderer.Film(renderer, it, aspectRatio) }
            // use closes the film on every exit. If either edge frame is null, the film is closed
            // and the CPU path below runs.
            film?.use {
                val start = it.frame(emptyList(), null)
                val end = it.frame(order, null)
                if (start != null && end != null) {
                    return write(out, onProgress, frameCount, total, trail, start, end) { time, index ->
                        it.frame(order.take(index) + listOfNotNull(growing(index, time)), null)!!
                    }
                }
            }
        }

        // Without a native film, every frame is painted on the CPU over the paper.
        val background = content.background
        val paper = renderer.paper(
            background.aspectRatio,
            content.backgroundPath,
            (background as? CanvasBackground.Colour)?.argb,
            1080,
        )
        val width = paper.width
        val height = paper.height

        val end = paper.copy(Bitmap.Config.ARGB_8888, true)
        val endCanvas = Canvas(end)
        val endUnderlay = FillUnderlay.forWhole(end)
        val endBand = FillUnderlay.Band(endUnderlay)
        for (index in order.indices) {
            paint(endCanvas, order, index, pictures, width, height, endBand)
        }
        endUnderlay.recycle()

        // Whole marks accumulate on one scratch bitmap; each frame is a copy of it.
        val scratch = paper.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(scratch)
        val underlay = FillUnderlay.forWhole(scratch)
        val band = FillUnderlay.Band(underlay)
        var painted = 0
        try {
            return write(out, onProgress, frameCount, total, trail, paper, end) { time, index ->
                while (painted < index) {
                    paint(canvas, order, painted, pictures, width, height, band)
                    painted++
                }
                // Each frame is a copy, so the partial stroke and the wordmark never reach the
                // scratch bitmap.
                val frame = scratch.copy(Bitmap.Config.ARGB_8888, true)
                growing(index, time)?.let { partial ->
                    val shown = order.toMutableList().apply { set(index, partial) }
                    paint(Canvas(frame), shown, index, pictures, width, height, band)
                }
                frame
            }
        } finally {
            // Runs even when writing throws. The end underlay was already recycled once the end
            // frame was painted.
            underlay.recycle()
        }
    }

    /**
     * The note's saved revisions, oldest first, as a flip book: 700 ms a page and
     * a 2.5 s hold on the last one.
     */
    suspend fun flipBook(
        id: String,
        out: File,
        onProgress: (Float) -> Unit,
    ): AppResult<String> {
        val revisions = when (val result = notes.revisions(id)) {
            is AppResult.Success -> result.value
            is AppResult.Failure -> return result
        }.sortedBy { it.createdAt }
        // A note with no revisions is reported as malformed.
        if (revisions.isEmpty()) return AppResult.Failure(DomainError.Malformed)

        // Every page is resolved before the first byte is written.
        val sources = revisions.mapNotNull { revision ->
            (notes.composite(id, revision.revisionId) as? AppResult.Success)?.value
        }
        // Pages whose composite failed are dropped; only when all fail is the export reported as
        // offline.
        if (sources.isEmpty()) return AppResult.Failure(DomainError.Offline)

        // The frame size comes from the last page, scaled so its longest edge is 1080.
        val last = BitmapFactory.decodeFile(sources.last()) ?: return AppResult.Failure(DomainError.Storage)
        // A 2160 x 1620 last page gives scale 0.5 and a 1080 x 810 frame.
        val scale = 1080f / max(last.width, last.height)
        // Keeps a very thin page at least one pixel on each side.
        val width = max(1, (last.width * scale).toInt())
        val height = max(1, (last.height * scale).toInt())

        // One page resampled onto a white frame of the shared size, with the wordmark.
        fun frame(path: String): Bitmap? {
            val decoded = BitmapFactory.decodeFile(path) ?: return null
            val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(frame)
            // Transparent parts of a page come out white rather than black.
            canvas.drawColor(Color.WHITE)
            val dst = Rect(0, 0, width, height)
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            canvas.drawBitmap(decoded, null, dst, paint)
            decoded.recycle()
            watermark(frame)
            return frame
        }

        val palette = GifPaletteBuilder(1)
        for (path in sources) {
            // Every page is decoded here for the palette and again below for encoding.
            frame(path)?.let { page -> palette.sample(pixels(page), 5) }
        }
        out.outputStream().buffered().use { stream ->
            val encoder = GifEncoder(stream, width, height, palette.build())
            sources.forEachIndexed { index, path ->
                val page = frame(path) ?: return@forEachIndexed
                // The 2.5 s hold goes to the last source. If that page fails to decode, the hold
                // is not written.
                encoder.addFrame(pixels(page), if (index == sources.size - 1) 2500 else 700)
                page.recycle()
                onProgress((index + 1f) / sources.size)
            }
            // When no frame was added, the header is written here so the file still has one before
            // the trailer.
            if (!encoder.started) encoder.writeHeader()
            // GIF trailer.
            encoder.out.write(0x3B)
            encoder.out.flush()
        }
        return AppResult.Success(out.absolutePath)
    }

    /**
     * Paints one mark through the app's own compositor, with its picture fetched
     * up front. A picture whose bytes are not here is skipped.
     */
    private fun paint(
        canvas: Canvas,
        order: List<Mark>,
        index: Int,
        pictures: Map<String, Bitmap>,
        width: Int,
        height: Int,
        band: FillUnderlay.Band,
    ) {
        val mark = order[index]
        val bitmap = (mark as? Mark.Image)?.let { pictures[it.sticker.stickerId] }
        // An image mark whose bytes are missing is dropped. A sticker without an image is still
        // painted.
        if (mark is Mark.Image && mark.sticker.hasImage && bitmap == null) return
        renderer.paintMark(canvas, order, index, bitmap, width, height, band) { stickerId -> pictures[stickerId] }
    }

    /**
     * Every picture the replay draws, keyed by sticker id. A picture whose bytes
     * cannot be read or decoded is left out rather than failing the export.
     */
    private suspend fun pictures(order: List<Mark>): Map<String, Bitmap> {
        // A sticker id that appears more than once keeps the bitmap of its last mark.
        return order.filterIsInstance<Mark.Image>()
            .filter { mark -> mark.sticker.hasImage }
            .mapNotNull { mark ->
                (stickers.readImage(mark.sticker.imageId) as? AppResult.Success)
                    ?.value
                    ?.let({ bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) })
                    ?.let({ mark.sticker.stickerId to it })
            }.toMap()
    }

    /**
     * Writes the replay: the head, [frames] timed frames from [frameAt], and a
     * 2.5 s hold on the last one. [frameAt] gets a time on the weight clock and
     * the index of the mark being drawn at that time; the bitmap it returns is
     * recycled here.
     */
    private fun write(
        out: File,
        onProgress: (Float) -> Unit,
        frames: Int,
        total: Int,
        trail: IntArray,
        head: Bitmap,
        ending: Bitmap,
        frameAt: (Long, Int) -> Bitmap,
    ): AppResult<String> {
        // The head is copied before the wordmark goes on, so the caller's paper or start frame
        // stays clean. The ending is marked in place.
        val opening = head.copy(Bitmap.Config.ARGB_8888, true)
        watermark(opening)
        watermark(ending)
        // One palette for the whole replay, sampled from the head and the end.
        val network = GifPaletteBuilder(1)
        // The ending is already watermarked here, so the chip's colours enter the palette.
        network.sample(pixels(head), 3)
        network.sample(pixels(ending), 3)
        val palette = network.build()
        out.outputStream().buffered().use { stream ->
            val encoder = GifEncoder(stream, head.width, head.height, palette)
            encoder.addFrame(pixels(opening), 400)
            // With 72 frames each gets 4500 / 72 = 62 ms. With 10 frames the 450 ms is clamped
            // down to 120.
            val delay = (4500 / frames).coerceIn(40, 120)
            var index = 0
            for (frame in 1..frames) {
                // Evenly spaced times whose last one is exactly total. With total 1000 and 72
                // frames, frame 1 is at 13. The product is taken as Long so it cannot overflow
                // Int.
                val time = total.toLong() * frame / frames
                // The mark still being drawn at this time; every mark before it is whole.
                while (index < trail.size - 1 && trail[index + 1] <= time) index++
                val bitmap = frameAt(time, index)
                watermark(bitmap)
                encoder.addFrame(pixels(bitmap), if (frame == frames) 2500 else delay)
                bitmap.recycle()
                onProgress(frame.toFloat() / frames)
            }
            if (!encoder.started) encoder.writeHeader()
            // GIF trailer.
            encoder.out.write(0x3B)
            encoder.out.flush()
        }
        return AppResult.Success(out.absolutePath)
    }

    /** Draws the wordmark chip into the bottom-right corner of [bitmap]. */
    internal fun watermark(bitmap: Bitmap) {
        val canvas = Canvas(bitmap)
        val edge = min(bitmap.width, bitmap.height).toFloat()
        // On a 1080 edge the logo is 59.4 px high, with 29.7 px side padding, 17.82 px top and
        // bottom padding and a 32.4 px margin.
        val logoHeight = 0.055f * edge
        val padX = 0.5f * logoHeight
        val padY = 0.3f * logoHeight
        val margin = edge * 0.03f
        val pill = RectF(
            bitmap.width - margin - 2.4809885f * logoHeight - padX * 2f,
            bitmap.height - margin - logoHeight - padY * 2f,
            bitmap.width - margin,
            bitmap.height - margin,
        )
        val plate = Paint(Paint.ANTI_ALIAS_FLAG)
        plate.color = Color.argb(0x99, 0, 0, 0)
        // A radius of half the height gives the pill fully round ends.
        canvas.drawRoundRect(pill, pill.height() / 2f, pill.height() / 2f, plate)
        // Without the drawable only the dark plate is drawn.
        wordmark?.let { mark ->
            mark.setBounds(
                (pill.left + padX).toInt(),
                (pill.top + padY).toInt(),
                (pill.right - padX).toInt(),
                (pill.bottom - padY).toInt(),
            )
            mark.draw(canvas)
        }
    }

    private companion object {
        fun pixels(bitmap: Bitmap): IntArray {
            // Row-major ARGB with a stride of one row, as the encoder and palette take it.
            val pixels = IntArray(bitmap.height * bitmap.width)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return pixels
        }
    }
}
