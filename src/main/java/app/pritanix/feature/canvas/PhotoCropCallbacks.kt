/*
 * Holds four callback objects that serve as Compose lambdas for the crop screen and nearby UI.
 * CropPreviewDraw turns a fractional crop of a bitmap into draw calls in a fixed order: the plain
 * image clipped to the preview rect, or a framed picture fitted in a box with an optional museum
 * mat over it, and then a thirds grid. TextFieldPositionedCallback runs each time a text field is
 * placed; it updates the handle and toolbar state and then pushes layout to the current input
 * session. TurnOnTap and HomeTileSourceEffect only forward captured state: the first to
 * turnPhotoCrop under two guards, the second into a registry keyed by conversation id.
 */
package app.pritanix.feature.canvas

import android.graphics.Paint
import android.graphics.RectF

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.notifyFocusedRect
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.foundation.text.selection.isSelectionHandleInVisibleBoundDefault
import androidx.compose.foundation.text.selection.visibleBounds
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.credentials.`CredentialManager$getCredential$2$1`
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.drawing.FramedImagePainter
import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.photo.PhotoCrop
import app.pritanix.domain.photo.pictureWithin
import app.pritanix.feature.conversations.HomeTile
import app.pritanix.feature.conversations.PulledTiles
import app.pritanix.guide.GuideCardLambda11

import kotlin.math.min
import kotlin.math.roundToInt

import androidx.navigation.compose.`NavHostKt$NavHost$lambda$28$0$$inlined$onDispose$1`

/**
 * Draws the crop preview: the photo placed so that [crop] fills [rect], the frame or museum mat
 * around it, and a rule-of-thirds grid on top.
 */
internal class CropPreviewDraw(
    private val rect: Rect,
    private val crop: PhotoCrop,
    private val image: AndroidImageBitmap?,
    private val frame: ImageFrame?,
    private val matHidden: Boolean,
    private val matImage: AndroidImageBitmap?,
) : (DrawScope) -> Unit {
    /**
     * Scales the whole source image so that the crop window, given as fractions of the image,
     * exactly covers rect, and shifts it so the window's corner lands on rect's corner; the framed
     * branch uses the same fractions but converts them to source pixels.
     */
    override fun invoke(scope: DrawScope) {
        val right = rect.right
        val bottom = rect.bottom
        val top = rect.top
        val left = rect.left
        val width = right - left
        val cropRight = crop.right
        val cropLeft = crop.left
        // Example: rect 300 wide with crop left 0.25 and right 0.75 gives imageWidth 600, and
        // imageLeft = left − 0.25 × 600 = left − 150, so the window starts at rect.left.
        val imageWidth = width / (cropRight - cropLeft)
        val height = bottom - top
        val cropBottom = crop.bottom
        val cropTop = crop.top
        val cropHeight = cropBottom - cropTop
        val imageHeight = height / cropHeight
        val imageLeft = left - cropLeft * imageWidth
        val imageTop = top - cropTop * imageHeight
        // Without a frame the full scaled image is drawn, and the clip hides everything outside
        // the crop window; offsets and sizes are truncated toward zero by toInt.
        if (image != null && frame == null) {
            scope.clipRect(left, top, right, bottom) {
                drawImage(
                    image = image,
                    dstOffset = IntOffset(imageLeft.toInt(), imageTop.toInt()),
                    dstSize = IntSize(imageWidth.toInt(), imageHeight.toInt()),
                )
            }
        }
        // The background fill first covers the preview rect, so the area outside the picture box
        // shows the background and not the image.
        if (frame != null && image != null) {
            scope.drawRect(color = NibiColors.Background, topLeft = rect.topLeft, size = rect.size)
            // box is relative to rect, so each use below adds left or top to place it on the
            // canvas.
            val box = pictureWithin(frame, width, height)
            val source = image.asAndroidBitmap()
            // Crop fractions become pixel coordinates in the bitmap, for example cropLeft 0.1 on a
            // 1000 px wide source gives srcLeft 100.
            val srcLeft = cropLeft * source.width
            val srcTop = source.height * cropTop
            val srcWidth = (cropRight - cropLeft) * source.width
            val srcHeight = source.height * cropHeight
            val aspect = box.width / box.height
            // Largest part of the cropped source that has the picture box's aspect, centred.
            val fitWidth = min(srcWidth, srcHeight * aspect)
            val fitHeight = fitWidth / aspect
            // Example: a 1000×800 cropped area and a square box give fitWidth min(1000, 800) = 800
            // and fitHeight 800, so fitLeft is srcLeft + 100 and fitTop is srcTop.
            val fitLeft = (srcWidth - fitWidth) / 2.0f + srcLeft
            val fitTop = (srcHeight - fitHeight) / 2.0f + srcTop
            val museum = frame.style.isMuseum
            val target = RectF(left + box.left, top + box.top, left + box.right, top + box.bottom)
            // A museum frame is painted here as a frame that keeps only its width, with the other
            // two constructor arguments null; the mat is then drawn by the next block on top of
            // it.
            FramedImagePainter.paint(
                scope.drawContext.canvas.nativeCanvas,
                image.asAndroidBitmap(),
                target,
                if (museum) ImageFrame(null, frame.width, null) else frame,
                android.graphics.Rect(
                    fitLeft.roundToInt(),
                    fitTop.roundToInt(),
                    (fitWidth + fitLeft).roundToInt(),
                    (fitHeight + fitTop).roundToInt(),
                ),
            )
        }
        // The mat extends matWidth past each side of the picture box. Example: a 200×300 box with
        // frame width 0.1 gives matWidth 20, an offset 20 up and left, and a 240×340 mat.
        if (frame != null && image != null && frame.style.isMuseum) {
            val box = pictureWithin(frame, width, height)
            val boxTop = box.top
            val boxLeft = box.left
            val frameWidth = frame.width
            val matWidth = min(box.width, box.height) * frameWidth
            val pictureLeft = left + boxLeft
            val pictureTop = top + boxTop
            val matOffset = Offset(pictureLeft - matWidth, pictureTop - matWidth)
            val doubleMat = matWidth * 2.0f
            val matHeight = box.height + doubleMat
            val matSize = Size(box.width + doubleMat, matHeight)
            // When matHidden is set nothing is drawn for the mat, but the frame from the previous
            // block and the grid still appear.
            if (!matHidden) {
                if (matImage != null) {
                    scope.drawImage(
                        image = matImage,
                        dstOffset = IntOffset(matOffset.x.roundToInt(), matOffset.y.roundToInt()),
                        dstSize = IntSize(matSize.width.roundToInt(), matSize.height.roundToInt()),
                    )
                } else {
                    // No rendered mat yet: draw a plain ring in the frame's colour instead.
                    val nativeCanvas = scope.drawContext.canvas.nativeCanvas
                    // The fallback ring uses the picture box itself as its bounds, not the larger
                    // mat rect, with the width fraction applied to that box's shorter side.
                    val ringBounds = RectF(pictureLeft, pictureTop, left + box.right, top + box.bottom)
                    val style = FrameStyle.PLAIN
                    val plainFrame = frame.copy(style = style)
                    val argb = plainFrame.argb
                    if (argb != null) {
                        val ringWidth = min(ringBounds.width(), ringBounds.height()) * plainFrame.width
                        // A frame with no colour or a ring width of zero or less draws nothing
                        // here.
                        if (!(ringWidth <= 0.0f)) {
                            val path = FramedImagePainter.ring(ringBounds, 0.0f, ringWidth, style)
                            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                            paint.color = argb
                            nativeCanvas.drawPath(path, paint)
                        }
                    }
                }
            }
        }
        val lineColor = Color.White.copy(alpha = 0.35f)
        for (i in 1 until 3) {
            val fraction = i.toFloat()
            // Each pass draws one vertical and one horizontal line at i thirds, so a rect with
            // left 0 and width 300 gets vertical lines at x 100 and 200.
            val x = width * fraction / 3.0f + left
            val y = height * fraction / 3.0f + top
            scope.drawLine(lineColor, Offset(x, top), Offset(x, bottom), strokeWidth = with(scope) { 1.0f.dp.toPx() })
            scope.drawLine(lineColor, Offset(left, y), Offset(right, y), strokeWidth = with(scope) { 1.0f.dp.toPx() })
        }
    }
}

internal class TextFieldPositionedCallback(
    private val state: LegacyTextFieldState,
    private val isFocusable: Boolean,
    private val localWindowInfo: WindowInfo,
    private val manager: TextFieldSelectionManager,
    private val value: TextFieldValue,
    private val offsetMapping: OffsetMapping,
) : (LayoutCoordinates) -> Unit {
    /**
     * The coordinates are stored before any other step, because handle visibility,
     * notifyFocusedRect and the input-session update below all read the state's layout.
     */
    override fun invoke(coordinates: LayoutCoordinates) {
        state.layoutCoordinates = coordinates
        val layoutResult = state.layoutResult
        if (layoutResult != null) {
            layoutResult.innerTextFieldCoordinates = coordinates
        }
        if (isFocusable) {
            // In Selection mode the toolbar appears only when it is requested and the window has
            // focus; the start and end handles are each shown only while inside the visible
            // bounds.
            if (state.handleState == HandleState.Selection) {
                if (state.showFloatingToolbar && localWindowInfo.isWindowFocused) {
                    manager.showSelectionToolbar()
                } else {
                    manager.hideSelectionToolbar()
                }
                state.showSelectionHandleStart = isSelectionHandleInVisibleBoundDefault(manager, true)
                state.showSelectionHandleEnd = isSelectionHandleInVisibleBoundDefault(manager, false)
                // The cursor handle follows whether the selection is collapsed, so it is hidden
                // whenever a range is selected.
                state.showCursorHandle = value.selection.collapsed
            } else if (state.handleState == HandleState.Cursor) {
                state.showCursorHandle = isSelectionHandleInVisibleBoundDefault(manager, true)
            }
            // Runs for every focusable field after the handle updates, whatever the handle state.
            notifyFocusedRect(state, value, offsetMapping)
            val currentLayoutResult = state.layoutResult
            if (currentLayoutResult != null) {
                val inputSession = state.inputSession
                // Layout is pushed to the platform only when there is a session, the field has
                // focus, the inner coordinates are still attached and the decoration box is known;
                // if any of these is missing, the update is skipped for this placement.
                if (inputSession != null && state.hasFocus) {
                    val innerTextFieldCoordinates = currentLayoutResult.innerTextFieldCoordinates
                    if (innerTextFieldCoordinates != null && innerTextFieldCoordinates.isAttached) {
                        val decorationBoxCoordinates = currentLayoutResult.decorationBoxCoordinates
                        if (decorationBoxCoordinates != null) {
                            val textLayoutResult = currentLayoutResult.value
                            val textLayoutResultProvider =
                                `CredentialManager$getCredential$2$1`(innerTextFieldCoordinates, 2.toByte())
                            val innerRect = innerTextFieldCoordinates.visibleBounds()
                            val decorationBoxRect =
                                innerTextFieldCoordinates.localBoundingBoxOf(decorationBoxCoordinates, false)
                            // Only the session that is still current may report layout changes.
                            if (inputSession.textInputService._currentInputSession.get() == inputSession) {
                                inputSession.platformTextInputService.updateTextLayoutResult(
                                    value,
                                    offsetMapping,
                                    textLayoutResult,
                                    textLayoutResultProvider,
                                    innerRect,
                                    decorationBoxRect,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

internal class TurnOnTap(
    private val hasFrame: Boolean,
    private val framed: MutableState<Boolean>,
    private val translationX: ParcelableSnapshotMutableFloatState,
    private val translationY: ParcelableSnapshotMutableFloatState,
    private val degrees: ParcelableSnapshotMutableIntState,
    private val frameWidth: MutableState<*>,
) : (Offset) -> Unit {
    /**
     * The tap offset is ignored; turnPhotoCrop runs only when there is no frame and framed is
     * false, so taps do nothing while a frame is present.
     */
    override fun invoke(offset: Offset) {
        if (!hasFrame) {
            if (!framed.value) {
                turnPhotoCrop(translationX, translationY, degrees, frameWidth)
            }
        }
    }
}

internal class HomeTileSourceEffect(
    private val sources: PulledTiles?,
    private val home: HomeTile,
    private val float: Animatable<Float, AnimationVector1D>,
    private val layer: GraphicsLayer,
    private val classic: Boolean,
    private val settled: MutableState<Boolean>,
) : (DisposableEffectScope) -> DisposableEffectResult {
    /**
     * Registers this tile's entry under its conversation id when a registry is supplied; when
     * sources is null nothing is registered, but the returned disposal result is still built from
     * sources and home.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        if (sources != null) {
            val conversationId = home.conversation.conversationId
            val source = GuideCardLambda11(float, layer, classic, settled)
            sources.sources.put(conversationId, source)
        }
        return `NavHostKt$NavHost$lambda$28$0$$inlined$onDispose$1`(sources, home, 17.toByte())
    }
}
