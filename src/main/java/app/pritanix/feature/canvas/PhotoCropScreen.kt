package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.drawing.FramedImagePainter
import app.pritanix.domain.billing.ArtistGates
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.photo.PhotoCrop
import app.pritanix.domain.photo.PhotoFrameKt
import app.pritanix.staging.R

import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Builds the museum ring bitmap off the main thread.
 */
private val ringDispatcher =
    Executors.newSingleThreadExecutor { r -> Thread(r, "nibi-crop-ring") }
        .asCoroutineDispatcher()

/**
 * Clears [last] when no museum frame applies; otherwise, unless [sliding], rebuilds
 * the ring bitmap for [key] when it isn't the one already stored.
 */
private suspend fun updateMuseumRing(
    museum: Boolean,
    frame: ImageFrame?,
    sliding: Boolean,
    key: List<Any?>,
    last: MutableState<Pair<List<Any?>, ImageBitmap>?>,
    pictureW: Float,
    pictureH: Float,
    apertureInset: Float,
) {
    if (!museum || frame == null) {
        last.value = null
        return
    }
    // While sliding, the stored ring is kept even if stale, so no bitmap is rebuilt on each
    // intermediate value.
    if (sliding) return
    if (last.value?.first == key) return
    val bmp = withContext(ringDispatcher) {
        val s = frame.style
        // The museum frame requires argb; a null throws here.
        val a = frame.argb!!
        val pw = pictureW.roundToInt()
        val ph = pictureH.roundToInt()
        val fi = apertureInset.roundToInt()
        // Picture plus the inset on both sides, at least 1 px; e.g. pw 300, ph 200, fi 12 gives a
        // 324×224 bitmap.
        val w = (pw + 2f * fi).let { ceil(it).toInt().coerceAtLeast(1) }
        val h = (ph + 2f * fi).let { ceil(it).toInt().coerceAtLeast(1) }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        FramedImagePainter.drawMuseum(
            Canvas(bitmap),
            s,
            RectF(
                fi.toFloat(),
                fi.toFloat(),
                fi.toFloat() + pw,
                fi.toFloat() + ph,
            ),
            fi.toFloat(),
            a,
        )
        bitmap
    }
    // Storing the key with the bitmap lets later calls with an equal key return early.
    last.value = key to bmp.asImageBitmap()
}

/**
 * The photo cropper: the photo of [cropping] in a frame of the page's [aspect], moved by a drag and
 * zoomed by a pinch, turned a quarter at a time, with a frame style chosen below it (styles beyond
 * the free ones need the Artist tier: [onLockedFrame]). Confirm hands on the crop; back hands on
 * the framing so the next photo starts from it.
 */
@Composable
internal fun PhotoCropScreen(
    cropping: PhotoToCrop,
    aspect: CanvasAspectRatio,
    artist: Boolean,
    busy: Boolean,
    onConfirm: (PhotoCrop) -> Unit,
    onBack: (CropFraming) -> Unit,
    onLockedFrame: () -> Unit,
) {
    val start = cropping.framing
    var zoom by rememberSaveable { mutableFloatStateOf(start?.zoom ?: 1f) }
    var centreX by rememberSaveable { mutableFloatStateOf(start?.centreX ?: 0.5f) }
    var centreY by rememberSaveable { mutableFloatStateOf(start?.centreY ?: 0.5f) }
    var quarterTurns by rememberSaveable { mutableIntStateOf(start?.quarterTurns ?: 0) }
    var borderStyle by rememberSaveable { mutableStateOf(start?.borderStyle ?: FrameStyle.PLAIN) }
    var borderArgb by rememberSaveable { mutableStateOf(start?.borderArgb) }
    var borderWidth by rememberSaveable { mutableFloatStateOf(start?.borderWidth ?: DefaultBorderWidth) }
    val framing = CropFraming(zoom, centreX, centreY, quarterTurns, borderStyle, borderArgb, borderWidth)
    val back = { onBack(framing) }
    BackHandler(onBack = back)

    // The photo, turned as chosen, is read off the main thread.
    val bitmap by produceState<Bitmap?>(null, cropping.path, quarterTurns) {
        value = withContext(Dispatchers.IO) { cropping.path?.let { turned(it, quarterTurns) } }
    }
    val frame = borderArgb?.let { ImageFrame(it, borderWidth, 0f, borderStyle) }
    val crop = bitmap?.let { cropOf(it.width, it.height, aspect, framing, frame) }

    Column(
        Modifier.fillMaxSize().background(NibiColors.Background)
            // Touches stay on the cropper, off the page beneath it.
            .pointerInput(Unit) { detectTapGestures { } },
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextButton(onClick = back) { Text(stringResource(R.string.common_back), color = NibiColors.TextPrimary) }
            Text(stringResource(R.string.crop_title), color = NibiColors.TextPrimary, style = MaterialTheme.typography.titleMedium)
            TextButton(onClick = { crop?.let(onConfirm) }, enabled = crop != null && !busy) {
                Text(stringResource(R.string.crop_use), color = NibiColors.Moss)
            }
        }
        BoxWithConstraints(Modifier.fillMaxWidth().weight(1f).padding(16.dp)) {
            val density = LocalDensity.current
            val maxWidth = with(density) { maxWidth.toPx() }
            val maxHeight = with(density) { maxHeight.toPx() }
            // The largest box of the page's ratio, centred.
            val boxWidth = min(maxWidth, maxHeight * aspect.ratio)
            val boxHeight = boxWidth / aspect.ratio
            val rect = Rect(Offset((maxWidth - boxWidth) / 2f, (maxHeight - boxHeight) / 2f), Size(boxWidth, boxHeight))
            val museumRing = remember { mutableStateOf<Pair<List<Any?>, ImageBitmap>?>(null) }
            val picture = frame?.let { PhotoFrameKt.pictureWithin(it, boxWidth, boxHeight) }
            val ringWidth = picture?.let { min(it.width, it.height) * (frame?.width ?: 0f) } ?: 0f
            val museum = frame != null && frame.style.isMuseum
            val ringKey = listOf(frame?.style, frame?.argb, ringWidth.roundToInt(), picture?.width?.roundToInt(), picture?.height?.roundToInt())
            LaunchedEffect(ringKey) {
                updateMuseumRing(museum, frame, false, ringKey, museumRing, picture?.width ?: 0f, picture?.height ?: 0f, ringWidth)
            }
            val description = stringResource(R.string.crop_photo)
            androidx.compose.foundation.Canvas(
                Modifier.fillMaxSize()
                    .semantics { contentDescription = description }
                    .pointerInput(bitmap, boxWidth, aspect) {
                        detectTransformGestures { _, pan, zoomBy, _ ->
                            val source = bitmap ?: return@detectTransformGestures
                            val now = cropOf(source.width, source.height, aspect, CropFraming(zoom, centreX, centreY, quarterTurns, borderStyle, borderArgb, borderWidth), null)
                            // A drag moves the photo under the frame, so the crop's centre moves the other way.
                            zoom = (zoom * zoomBy).coerceIn(1f, MaxZoom)
                            val moved = CropFraming(
                                zoom, centreX - pan.x * (now.right - now.left) / boxWidth,
                                centreY - pan.y * (now.bottom - now.top) / boxHeight, quarterTurns, borderStyle, borderArgb, borderWidth,
                            )
                            // The centre stays where the crop, kept inside the photo, has it.
                            val kept = cropOf(source.width, source.height, aspect, moved, null)
                            centreX = (kept.left + kept.right) / 2f
                            centreY = (kept.top + kept.bottom) / 2f
                        }
                    },
            ) {
                val source = bitmap
                if (source != null && crop != null) drawCrop(rect, crop, source, frame, museumRing.value?.takeIf { it.first == ringKey }?.second)
            }
            Text(
                stringResource(R.string.crop_hint),
                Modifier.align(Alignment.TopCenter).padding(top = 12.dp).clip(CircleShape)
                    .background(NibiColors.Surface.copy(alpha = 0.94f)).padding(horizontal = 16.dp, vertical = 10.dp),
                color = NibiColors.TextPrimary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The frame wheel: none, then every style in wheel order; folded, the turn and the confirm beside the frame in use.
        var choosingFrame by rememberSaveable { mutableStateOf(false) }
        val frameOpen = { style: FrameStyle? -> style == null || ArtistGates.frameStyleAllowed(style, artist, start?.borderStyle) }
        FrameWheel(
            listOf<FrameStyle?>(null) + FrameStyle.picker,
            borderArgb?.let { borderStyle },
            !busy,
            choosingFrame,
            !busy,
            onSelect = { style ->
                if (style == null) {
                    borderArgb = null
                } else if (!frameOpen(style)) {
                    onLockedFrame()
                } else {
                    borderStyle = style
                    if (borderArgb == null) borderArgb = DefaultBorderArgb
                    if (borderWidth <= 0f) borderWidth = DefaultBorderWidth
                }
            },
            onToggle = { choosingFrame = !choosingFrame },
            onTurn = {
                // Each turn starts the photo over: whole, centred.
                quarterTurns = (quarterTurns + 1) % 4
                centreX = 0.5f
                centreY = 0.5f
                zoom = 1f
            },
            turnLabel = stringResource(R.string.crop_turn),
            onConfirm = crop?.takeIf { !busy }?.let { { onConfirm(it) } },
            confirmLabel = stringResource(R.string.crop_use),
            styleOpen = frameOpen,
        )
    }
}

/** The frame's colour and width when a style is first chosen. */
private const val DefaultBorderArgb = 0xFFFFFFFF.toInt()
private const val DefaultBorderWidth = 0.05f
private const val MaxZoom = 4f

/** The photo at [path] turned clockwise by [quarterTurns] quarters. */
private fun turned(path: String, quarterTurns: Int): Bitmap? {
    // Read at a power-of-two sample that keeps the long side at 1600 px or more.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, bounds)
    var sample = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1600) sample *= 2
    val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
    if (quarterTurns == 0) return bitmap
    val matrix = Matrix().apply { postRotate(quarterTurns * 90f) }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * The crop [framing] makes of a turned photo [width] × [height]: at zoom 1 the largest box of
 * [aspect] in the photo, smaller as the zoom grows, about the framing's centre kept inside.
 */
private fun cropOf(width: Int, height: Int, aspect: CanvasAspectRatio, framing: CropFraming, frame: ImageFrame?): PhotoCrop {
    val whole = min(width.toFloat(), height * aspect.ratio)
    val spanX = (whole / framing.zoom / width).coerceIn(0.01f, 1f)
    val spanY = (whole / aspect.ratio / framing.zoom / height).coerceIn(0.01f, 1f)
    val left = (framing.centreX - spanX / 2f).coerceIn(0f, 1f - spanX)
    val top = (framing.centreY - spanY / 2f).coerceIn(0f, 1f - spanY)
    return PhotoCrop(left, top, (left + spanX).coerceAtMost(1f), (top + spanY).coerceAtMost(1f), aspect, framing.quarterTurns, frame)
}

/**
 * Draws the crop preview: the photo placed so that [crop] fills [rect], or, with a [frame], the
 * picture inside it and the frame round it ([ring] for a museum frame once it is built), and a
 * rule-of-thirds grid on top.
 */
private fun DrawScope.drawCrop(rect: Rect, crop: PhotoCrop, source: Bitmap, frame: ImageFrame?, ring: ImageBitmap?) {
    val width = rect.width
    val height = rect.height
    if (frame == null) {
        // The whole photo is scaled so the crop spans the rect, and clipped to it.
        val imageWidth = width / (crop.right - crop.left)
        val imageHeight = height / (crop.bottom - crop.top)
        clipRect(rect.left, rect.top, rect.right, rect.bottom) {
            drawImage(
                source.asImageBitmap(),
                dstOffset = IntOffset((rect.left - crop.left * imageWidth).toInt(), (rect.top - crop.top * imageHeight).toInt()),
                dstSize = IntSize(imageWidth.toInt(), imageHeight.toInt()),
            )
        }
    } else {
        drawRect(NibiColors.Background, rect.topLeft, rect.size)
        val box = PhotoFrameKt.pictureWithin(frame, width, height)
        // The largest part of the crop with the picture box's ratio, centred, as the stored photo takes it.
        val srcLeft = crop.left * source.width
        val srcTop = crop.top * source.height
        val srcWidth = (crop.right - crop.left) * source.width
        val srcHeight = (crop.bottom - crop.top) * source.height
        val ratio = box.width / box.height
        val fitWidth = min(srcWidth, srcHeight * ratio)
        val fitHeight = fitWidth / ratio
        val fitLeft = (srcWidth - fitWidth) / 2f + srcLeft
        val fitTop = (srcHeight - fitHeight) / 2f + srcTop
        val target = RectF(rect.left + box.left, rect.top + box.top, rect.left + box.right, rect.top + box.bottom)
        val museum = frame.style.isMuseum
        FramedImagePainter.paint(
            drawContext.canvas.nativeCanvas,
            source,
            target,
            if (museum) ImageFrame(null, frame.width, 0f) else frame,
            android.graphics.Rect(fitLeft.roundToInt(), fitTop.roundToInt(), (fitLeft + fitWidth).roundToInt(), (fitTop + fitHeight).roundToInt()),
        )
        if (museum && ring != null) {
            val inset = min(box.width, box.height) * frame.width
            drawImage(
                ring,
                dstOffset = IntOffset((target.left - inset).roundToInt(), (target.top - inset).roundToInt()),
                dstSize = IntSize((box.width + 2f * inset).roundToInt(), (box.height + 2f * inset).roundToInt()),
            )
        }
    }
    // Rule-of-thirds grid, over the photo and the frame.
    val line = Color.White.copy(alpha = 0.35f)
    for (i in 1 until 3) {
        val x = rect.left + width * i / 3f
        val y = rect.top + height * i / 3f
        drawLine(line, Offset(x, rect.top), Offset(x, rect.bottom), strokeWidth = 1.dp.toPx())
        drawLine(line, Offset(rect.left, y), Offset(rect.right, y), strokeWidth = 1.dp.toPx())
    }
}
