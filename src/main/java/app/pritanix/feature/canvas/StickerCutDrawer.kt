/*
 * Draws the sticker-cutting canvas. It places the cut image into a rotated screen rectangle. In
 * outline mode with outlines shown, it also reveals the overlay inside each saved and active
 * outline, strokes those outlines, and adds dashed cut guides. Guide points and a touch ring are
 * drawn on top. The class is handed over as a draw lambda, so each call reads the current values
 * of the state holders it was built with.
 */
package app.pritanix.feature.canvas

import android.graphics.DashPathEffect
import android.graphics.PointF
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.toComposePathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import kotlin.math.roundToInt

internal class StickerCutDrawer(
    private val mask: StickerMask?,
    private val cutImage: ImageBitmap?,
    private val scale: Float,
    private val offsetState: MutableState<Offset>,
    private val rotationState: State<Float>,
    private val zoomState: MutableFloatState,
    private val overlayImage: ImageBitmap?,
    private val showOutlines: MutableState<Boolean>,
    private val currentDraft: MutableState<CutDraft?>,
    private val currentCutImage: MutableState<ImageBitmap?>,
    private val cutMode: MutableState<CutMode>,
    private val savedDrafts: MutableState<List<CutDraft>>,
    private val guidePoints: MutableState<List<Offset>>,
    private val cutGuides: MutableState<CutGuides>,
    private val touchPoint: MutableState<Offset?>,
    private val touchRadiusScale: MutableFloatState
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        with(scope) {
                    val m = mask
                    // Nothing is drawn unless both the cut image and the mask are present; either
                    // being null ends the call before any drawing.
                    val image = cutImage ?: return
                    if (m == null) return
                    // Every later mapping from the mask's original pixel space to the screen is
                    // derived from this rectangle.
                    val screenRect = shown(scale, offsetState, rotationState, zoomState, size, m)
                    // drawImage takes integer destination offset and size, so the rectangle is
                    // rounded to whole pixels here.
                    val dstOffset = IntOffset(screenRect.left.roundToInt(), screenRect.top.roundToInt())
                    val dstSize = IntSize(screenRect.width.roundToInt(), screenRect.height.roundToInt())
                    // Only drawing inside this block is rotated about the rectangle centre.
                    // Everything after it is drawn unrotated, which is why the outlines and guides
                    // below map their points through screenOf with the rotation.
                    rotate(rotationState.value, screenRect.center) {
                        // The overlay is shown at 30% alpha as a faint backdrop under the cut
                        // content.
                        if (showOutlines.value && overlayImage != null) {
                            drawImage(
                                overlayImage,
                                dstOffset = dstOffset,
                                dstSize = dstSize,
                                alpha = 0.3f
                            )
                        }
                        val activeDraft = currentDraft.value
                        val activeImage = currentCutImage.value
                        // While outlining with an active cut image, that image replaces cutImage
                        // as the base layer.
                        if (showOutlines.value && cutMode.value == CutMode.OUTLINE && activeImage != null) {
                            drawImage(
                                activeImage,
                                dstOffset = dstOffset,
                                dstSize = dstSize
                            )
                            // Screen pixels per original pixel; only the width is used, so equal
                            // horizontal and vertical scaling is assumed. For example, a 540 px
                            // wide rectangle over a 1080 px original gives 0.5, so point (200,
                            // 100) lands at left + 100, top + 50.
                            val mapScale = screenRect.width / m.original.width
                            // Reveal the overlay inside every outline drawn so far.
                            savedDrafts.value.plus(listOfNotNull(activeDraft)).forEach { draft ->
                                val path = Path()
                                // These points need no rotation of their own because this code
                                // runs inside the rotate block.
                                draft.outline().forEachIndexed { i, point ->
                                    val screenPoint = Offset(
                                        screenRect.left + point.x * mapScale,
                                        screenRect.top + point.y * mapScale
                                    )
                                    if (i == 0) path.moveTo(screenPoint.x, screenPoint.y) else path.lineTo(screenPoint.x, screenPoint.y)
                                }
                                path.close()
                                // Saving before the clip and restoring after it keeps each draft's
                                // clip separate. Without the restore, the clips would intersect,
                                // and later drafts would reveal less or nothing.
                                drawContext.canvas.save()
                                drawContext.canvas.clipPath(path, ClipOp.Intersect)
                                val dimmedOverlay = overlayImage
                                if (dimmedOverlay != null) {
                                    drawImage(
                                        dimmedOverlay,
                                        dstOffset = dstOffset,
                                        dstSize = dstSize
                                    )
                                }
                                drawContext.canvas.restore()
                            }
                        } else {
                            drawImage(
                                image,
                                dstOffset = dstOffset,
                                dstSize = dstSize
                            )
                        }
                    }
                    // Consecutive guide points are joined as a polyline in screen coordinates;
                    // with fewer than two points, no line is drawn.
                    guidePoints.value.zipWithNext().forEach { (a, b) ->
                        drawLine(NibiColors.Moss, a, b, strokeWidth = 2.dp.toPx())
                    }
                    if (showOutlines.value && cutMode.value == CutMode.OUTLINE) {
                        // Saved drafts are stroked at half alpha and the active draft at full
                        // alpha. The active draft comes last, so it is drawn on top.
                        savedDrafts.value.map { it to 0.5f }
                            .plus(listOfNotNull(currentDraft.value?.let { it to 1f }))
                            .forEach { (draft, alpha) ->
                                val screenOutline = draft.outline().map { screenOf(screenRect, m, it, rotationState.value) }
                                val path = Path()
                                screenOutline.forEachIndexed { index, point ->
                                    if (index == 0) path.moveTo(point.x, point.y)
                                    else path.lineTo(point.x, point.y)
                                }
                                path.close()
                                drawPath(
                                    path = path,
                                    color = NibiColors.Moss.copy(alpha = alpha),
                                    style = Stroke(width = 2.dp.toPx())
                                )
                            }
                    }
                    // Each x value gives a dashed vertical line across the full original height,
                    // and each y value a horizontal line across the full width. The dashes are 10
                    // px on and 8 px off.
                    if (showOutlines.value && cutMode.value == CutMode.OUTLINE) {
                        val maxX = m.original.width.toFloat()
                        val maxY = m.original.height.toFloat()
                        val dash = DashPathEffect(floatArrayOf(10f, 8f), 0f).toComposePathEffect()
                        cutGuides.value.xs.forEach { x ->
                            guide(screenRect, m, dash, rotationState, PointF(x.toFloat(), 0f), PointF(x.toFloat(), maxY))
                        }
                        cutGuides.value.ys.forEach { y ->
                            guide(screenRect, m, dash, rotationState, PointF(0f, y.toFloat()), PointF(maxX, y.toFloat()))
                        }
                    }
                    touchPoint.value?.let { point ->
                        val radius = fitted(scale, size, m).width * touchRadiusScale.floatValue
                        // A wider background-coloured stroke sits under a thinner primary one, so
                        // the ring stays visible over both light and dark content.
                        drawCircle(NibiColors.Background, radius, point, style = Stroke(width = 3.dp.toPx()))
                        drawCircle(NibiColors.TextPrimary, radius, point, style = Stroke(width = 1.5.dp.toPx()))
                    }
        }
    }
}
