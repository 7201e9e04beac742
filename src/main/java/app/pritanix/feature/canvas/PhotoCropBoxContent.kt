/*
 * Sizes a box to the canvas aspect ratio, centers it in the available space, and stacks inside it
 * the photo canvas, an optional GPU frame view, an optional crop-editing overlay and a hint chip.
 * A museum frame ring is drawn one of two ways. The GPU view draws it once the box size has held
 * for a frame and the GPU has not failed. Otherwise a bitmap is rendered in a LaunchedEffect and
 * drawn by the photo canvas. Gesture detectors and view callbacks write into the MutableState
 * fields passed in, and gestureActive and photoSelected also decide the pointer keys and whether
 * the hint shows.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.photo.CanvasPhoto
import app.pritanix.domain.photo.PhotoCrop
import app.pritanix.domain.photo.pictureWithin
import app.pritanix.renderer.GpuFrameView
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Content of the photo crop box: the photo canvas with its gesture handlers,
 * the GPU frame ring overlay, the crop editor and the hint text.
 */
internal class PhotoCropBoxContent(
    private val ratio: CanvasAspectRatio,
    private val frame: ImageFrame?,
    private val showRing: Boolean,
    private val ringEnabled: Boolean,
    private val bitmap: ImageBitmap?,
    private val crop: PhotoCrop,
    private val cropMoved: MutableState<Boolean>,
    private val cropResized: MutableState<Boolean>,
    private val message: String?,
    private val hint: String?,
    private val ringDetailed: MutableState<Boolean>,
    private val photo: CanvasPhoto,
    private val drawingActive: Boolean,
    private val photoOffsetX: MutableFloatState,
    private val photoOffsetY: MutableFloatState,
    private val photoTurns: MutableIntState,
    private val photoScale: MutableFloatState,
    private val canvasDescription: String,
    private val gestureActive: MutableState<Boolean>,
    private val photoSelected: MutableState<Boolean>,
    private val cropEditing: MutableState<Boolean>,
    private val cropDragging: MutableState<Boolean>
) {
    /**
     * Must run inside a BoxWithConstraints so its max constraints are known. All geometry below is
     * in pixels.
     */
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        val density = LocalDensity.current
        val maxWidth = with(density) { boxScope.maxWidth.toPx() }
        val maxHeight = with(density) { boxScope.maxHeight.toPx() }
        val aspectRatio = ratio.width.toFloat() / ratio.height
        // The box is as wide as possible without overflowing the height. Example: a 3:4 ratio
        // gives 0.75; with maxWidth 1000 and maxHeight 1200, min(1000, 900) is 900, boxHeight is
        // 1200, and rect starts at (50, 0).
        val boxWidth = min(maxWidth, maxHeight * aspectRatio)
        val boxHeight = boxWidth / aspectRatio
        val rect = Rect(
            Offset((maxWidth - boxWidth) / 2.0f, (maxHeight - boxHeight) / 2.0f),
            Size(boxWidth, boxHeight)
        )
        // Null when there is no frame. Its edges are relative to the box, so they are shifted by
        // rect.left and rect.top before being handed to the GPU view.
        val pictureWithin = frame?.pictureWithin(boxWidth, boxHeight)
        val imageFrame = frame?.takeIf { it.style.isMuseum && it.argb != null }
        // Keyed on the boolean, so the preload reruns only when a museum frame appears or
        // disappears, not when its style or color changes.
        LaunchedEffect(imageFrame != null) {
            imageFrame?.let { GpuFrameView.preload(it) }
        }
        // Set by onUnavailable and never cleared here, so after one failure gpuRing stays false,
        // the AndroidView leaves the composition, and the bitmap path takes over.
        val gpuFailed = remember { mutableStateOf(false) }
        val gpuReady = remember { mutableStateOf(false) }
        val gpuRing = showRing && ringEnabled && !gpuFailed.value
        val sizeKey = listOf(maxWidth.roundToInt(), maxHeight.roundToInt())
        val settledSize = remember { mutableStateOf<List<Int>?>(null) }
        // Waits one frame before marking the rounded size as settled. While the box is resizing,
        // sizeKey differs from settledSize, so ringReady is false and the bitmap path draws the
        // frame.
        LaunchedEffect(sizeKey) {
            withFrameNanos { }
            settledSize.value = sizeKey
        }
        // The GPU view draws the museum ring once the box size has settled.
        val ringReady = gpuRing && imageFrame != null && pictureWithin != null && settledSize.value == sizeKey
        // The frame for the bitmap path. It is null when the GPU view owns the ring, which turns
        // drawMuseumRing off and skips rendering.
        val imageFrame2 = if (ringReady) null else frame
        val pictureWidth = pictureWithin?.width ?: 0.0f
        val pictureHeight = pictureWithin?.height ?: 0.0f
        val ringDetailedValue = ringDetailed.value
        val drawMuseumRing = imageFrame2 != null && imageFrame2.argb != null && imageFrame2.style.isMuseum && pictureWidth > 0.0f
        // Example: a 800x600 picture area with a frame width of 0.05 gives 600 * 0.05 = 30 px.
        val ringWidth = if (drawMuseumRing) minOf(pictureWidth, pictureHeight) * imageFrame2!!.width else 0.0f
        val museumRingKey = listOf(
            imageFrame2?.style,
            imageFrame2?.argb,
            ringWidth.roundToInt(),
            pictureWidth.roundToInt(),
            pictureHeight.roundToInt()
        )
        // Holds the key the bitmap was rendered for, so a result that no longer matches the
        // current geometry can be detected.
        val museumRing = remember { mutableStateOf<Pair<List<Any?>, ImageBitmap?>?>(null) }
        // A change to any key cancels a render still running and starts a new one. The previous
        // pair stays in museumRing until the new result is assigned.
        LaunchedEffect(drawMuseumRing, museumRingKey, ringDetailedValue) {
            museumRing.value = if (drawMuseumRing) {
                museumRingKey to renderMuseumRing(imageFrame2!!, pictureWidth, pictureHeight, ringWidth, ringDetailedValue)
            } else {
                null
            }
        }
        // A rendered ring stays usable while only its color differs from the current key.
        val museumRingBitmap = museumRing.value
            ?.takeIf {
                // Index 1 (argb) is skipped in the comparison. A color change alone keeps showing
                // the old bitmap until the re-render lands, while a change in width or picture
                // size hides it at once.
                drawMuseumRing && it.first[0] == museumRingKey[0] && it.first.drop(2) == museumRingKey.drop(2)
            }
            ?.second
        Box(modifier = Modifier.fillMaxSize()) {
            Canvas(
                modifier = Modifier.fillMaxSize()
                    .then(
                        if (showRing) {
                            // Drag handling exists only while showRing is true. The detector
                            // restarts whenever the photo, drawing mode or gestureActive changes.
                            Modifier.pointerInput(photo.photoId, drawingActive, gestureActive.value) {
                                detectPhotoDragGestures(
                                    drawingActive, gestureActive, photoOffsetX, photoOffsetY, photoTurns, photoSelected
                                )
                            }
                        } else {
                            Modifier
                        }
                    )
                    .pointerInput(photo.photoId, boxWidth, photoTurns.intValue) {
                        // Restarts when the photo, box width or turn count changes, so the
                        // transform math always sees the current geometry.
                        detectPhotoTransformGestures(
                            photo, ratio, boxWidth, boxHeight, gestureActive, photoSelected,
                            photoScale, photoOffsetX, photoOffsetY, photoTurns
                        )
                    }
                    .semantics { contentDescription = canvasDescription }
            ) {
                // Receives both gpuRing and the bitmap ring, so it can tell which way the ring is
                // being drawn this frame.
                drawCroppedPhoto(rect, crop, bitmap, frame, gpuRing, museumRingBitmap)
            }
            if (gpuRing) {
                // Keeps the GPU view invisible until its first frame, then fades it in over 150
                // ms.
                val frameAlpha = animateFloatAsState(
                    if (gpuReady.value) 1.0f else 0.0f,
                    tween(durationMillis = 150),
                    label = "frame"
                )
                // Null until the size has settled; setRing then receives null.
                val ring = if (ringReady && imageFrame != null && pictureWithin != null) {
                    // Ordinals 6, 7 and 8 map to 0, 1 and 2, and every other style maps to 3.
                    val style = when (imageFrame.style.ordinal) {
                        6 -> 0
                        7 -> 1
                        8 -> 2
                        else -> 3
                    }
                    GpuFrameView.Ring(
                        style,
                        imageFrame.argb!!,
                        rect.left + pictureWithin.left,
                        rect.top + pictureWithin.top,
                        rect.left + pictureWithin.right,
                        rect.top + pictureWithin.bottom,
                        minOf(pictureWithin.width, pictureWithin.height) * imageFrame.width
                    )
                } else {
                    null
                }
                // update pushes the latest ring on each recomposition. onRelease frees the view
                // when it leaves the composition, for example after gpuFailed is set.
                AndroidView(
                    factory = { context ->
                        GpuFrameView(context).apply {
                            onUnavailable = { gpuFailed.value = true }
                            onFirstFrame = { gpuReady.value = true }
                        }
                    },
                    modifier = Modifier.fillMaxSize().alpha(frameAlpha.value),
                    onRelease = { it.release() },
                    update = { it.setRing(ring) }
                )
            }
        }
        // Emitted after the inner Box, so it lies above the photo canvas and GPU view. It shows
        // only while editing a loaded bitmap.
        if (cropEditing.value && bitmap != null) {
            val androidBitmap = bitmap.asAndroidBitmap()
            Canvas(
                modifier = Modifier.fillMaxSize()
                    .pointerInput(androidBitmap, crop, frame, rect) {
                        detectCropGestures(rect, crop, frame, androidBitmap, cropDragging, cropMoved, cropResized, cropEditing)
                    }
            ) {
                drawCropGuides(cropDragging)
            }
        }
        // An explicit message always wins. The hint shows only while a photo is selected and no
        // gesture is in progress.
        val text = message ?: if (photoSelected.value && !gestureActive.value) hint else null
        if (text != null) {
            Text(
                text = text,
                modifier = with(boxScope) { Modifier.align(Alignment.TopCenter) }
                    .padding(top = 12.dp)
                    .clip(CircleShape)
                    .background(NibiColors.Surface.copy(alpha = 0.94f))
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                color = NibiColors.TextPrimary,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
