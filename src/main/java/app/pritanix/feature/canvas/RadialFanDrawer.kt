/*
 * Paints the radial fan into a DrawScope in three passes, each drawn over the one before: a dome
 * backdrop, a thin guide arc under visible rows, then the slider rows. A row's visibility and fade
 * come from rowAlphas, its height from radialFanRowY and its horizontal extent from radialFanSpan.
 * Slider values come from the UI state, except for the row currently being dragged.
 */
package app.pritanix.feature.canvas

import android.graphics.BitmapShader
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.toAndroidTileMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.domain.drawing.ImageFrame

/**
 * Draws the radial fan: the dome backdrop, a guide ring for each visible row and
 * the value sliders.
 */
internal class RadialFanDrawer(
    private val geometry: ArcGeometry,
    private val fanWidth: Float,
    private val rowAlphas: Map<FanRow, Float>,
    private val rowTop: Float,
    private val rowOffsets: Map<FanRow, Float>,
    private val density: Density,
    private val sliderColors: List<Int>,
    private val state: CanvasUiState,
    private val bitmap: ImageBitmap,
    private val dragging: Pair<FanRow, Float>?,
    private val spanStart: Float,
    private val spanEnd: Float,
) : (DrawScope) -> Unit {
    /**
     * The text and frame looks are read once, when the drawer is built, so changes to the state
     * only show through a new drawer.
     */
    private val writing = state.textLook
    private val frame: ImageFrame? = state.frameLook

    override fun invoke(drawScope: DrawScope) {
        val backgroundArgb = writing.backgroundArgb
        // Dome backdrop behind the whole fan.
        drawScope.drawPath(
            path = domePath(geometry, drawScope.size.height),
            color = NibiColors.Background,
        )
        // Guide rings under each visible row, except rows on the left part of the arc.
        for (row in FanRow.entries) {
            val alpha = radialFanAlphaOf(rowAlphas, row)
            // A row with zero alpha is hidden and gets no ring; otherwise its alpha scales the
            // ring's 0.6 opacity, so alpha 0.5 gives 0.3.
            if (alpha <= 0f) continue
            // arcPart is told which rows are currently visible and returns the part of the arc
            // this row falls in; rows on the LEFT part get no ring.
            val side = CutAlign.arcPart(row) { radialFanAlphaOf(rowAlphas, it) > 0f }
            if (side == ArcPart.LEFT) continue
            val rowY = radialFanRowY(rowTop, rowOffsets, density, row)
            // The ring sits 24 dp below the row's y and runs from 16 dp in to 16 dp short of
            // fanWidth.
            val ringY = rowY + with(density) { 24.dp.toPx() }
            val inset = with(density) { 16.dp.toPx() }
            val arcPath = arcPath(geometry, ringY, inset, fanWidth - with(density) { 16.dp.toPx() })
            drawScope.drawPath(
                path = arcPath,
                color = NibiColors.Moss.copy(alpha = alpha * 0.6f),
                style = Stroke(width = with(drawScope) { 1.dp.toPx() }),
            )
        }
        val sliderRows = FanRow.entries.filter { it.isSlider }
        for (row in sliderRows) {
            val alpha = radialFanAlphaOf(rowAlphas, row)
            if (alpha <= 0f) continue
            val rowY = radialFanRowY(rowTop, rowOffsets, density, row)
            // While this row is being dragged, the drag value replaces the stored value so the
            // thumb follows the drag.
            val value = dragging?.takeIf { it.first == row }?.second ?: radialFanSliderValue(state, row)
            // Opacity rows keep a small dead zone at the start of the track.
            val deadZone = if (row == FanRow.OPACITY || row == FanRow.BOX_OPACITY) {
                0.03f
            } else {
                0f
            }
            val span = radialFanSpan(spanStart, spanEnd, rowAlphas, density, row)
            val trackStart = span.start
            val trackEnd = span.endInclusive
            val part = CutAlign.arcPart(row) { radialFanAlphaOf(rowAlphas, it) > 0f }
            // Maps the value onto the track past the dead zone: with deadZone 0.03, a track from
            // 100 to 300 and value 0.515, (0.515 - 0.03) / 0.97 = 0.5 gives 200. Values at or
            // below 0.03 clamp to trackStart and values above 1 clamp to trackEnd; the first
            // branch keeps 1 - deadZone from being zero.
            val livePosition = if (deadZone >= 1f) {
                trackStart
            } else {
                (trackEnd - trackStart) * ((value - deadZone) / (1f - deadZone)).coerceIn(0f, 1f) + trackStart
            }
            // The track position goes through CutAlign.mirror for the row's arc part; fills and
            // thumbs use the result, while the empty track always spans trackStart to trackEnd.
            val thumbX = CutAlign.mirror(part, livePosition, span)
            val enabled = radialFanSliderEnabled(state, row)
            when (row) {
                FanRow.BRUSH_SIZE, FanRow.BOX_PADDING, FanRow.FRAME_WIDTH -> {
                    val brush = when (row) {
                        // Brush size stretches a gradient over all slider colours from trackStart
                        // to the thumb, so the whole palette fits in the filled part; with one
                        // colour it is solid, and an empty list makes first() throw.
                        FanRow.BRUSH_SIZE -> if (sliderColors.size > 1) {
                            Brush.horizontalGradient(
                                colors = sliderColors.map(::radialFanVisibleColor),
                                startX = trackStart,
                                endX = thumbX,
                            )
                        } else {
                            SolidColor(radialFanVisibleColor(sliderColors.first()))
                        }
                        // A missing background or frame colour falls back to -1, which as ARGB is
                        // opaque white.
                        FanRow.BOX_PADDING -> SolidColor(radialFanVisibleColor(backgroundArgb ?: -1))
                        else -> SolidColor(radialFanVisibleColor(frame?.argb ?: -1))
                    }
                    drawScope.drawPath(arcPath(geometry, rowY, trackStart, trackEnd), SliderTrack.copy(alpha = SliderTrack.alpha * alpha), style = Stroke(width = with(drawScope) { 10.dp.toPx() }, cap = StrokeCap.Round))
                    // Disabled rows show only the empty track.
                    if (enabled) {
                        val valuePath = arcPath(geometry, rowY, trackStart, thumbX)
                        drawScope.drawPath(valuePath, brush, alpha, style = Stroke(width = with(drawScope) { 10.dp.toPx() }, cap = StrokeCap.Round))
                        // The thumb size passed is (value * 8 + 8) dp: 8 dp at value 0 and 16 dp
                        // at value 1.
                        drawThumb(drawScope, Offset(thumbX, geometry.y(rowY, thumbX)), with(drawScope) { (value * 8f + 8f).dp.toPx() }, alpha)
                    }
                }
                FanRow.OPACITY, FanRow.BOX_OPACITY -> {
                    val base = if (row == FanRow.OPACITY) {
                        radialFanVisibleColor(sliderColors.first())
                    } else {
                        // ORing with 0xFF000000 forces full alpha, so the base is opaque whatever
                        // alpha the background colour carries.
                        Color((backgroundArgb ?: -1) or 0xFF000000.toInt())
                    }
                    val size = with(drawScope) { 12.dp.toPx() }
                    drawScope.drawPath(arcPath(geometry, rowY, trackStart, trackEnd), SliderTrack.copy(alpha = SliderTrack.alpha * alpha), style = Stroke(width = size, cap = StrokeCap.Round))
                    if (enabled) {
                        val valuePath = arcPath(geometry, rowY, trackStart, thumbX)
                        // The bitmap is tiled in both directions under the fill. A gradient from
                        // transparent to the base colour across the whole track is then painted
                        // over it, so the pattern shows most near trackStart.
                        drawScope.drawPath(valuePath, ShaderBrush(BitmapShader(bitmap.asAndroidBitmap(), TileMode.Repeated.toAndroidTileMode(), TileMode.Repeated.toAndroidTileMode())), alpha, style = Stroke(width = size, cap = StrokeCap.Round))
                        drawScope.drawPath(valuePath, Brush.horizontalGradient(listOf(base.copy(alpha = 0f), base), startX = trackStart, endX = trackEnd), alpha, style = Stroke(width = size, cap = StrokeCap.Round))
                        // Opacity thumbs keep a fixed 11 dp size whatever the value.
                        drawThumb(drawScope, Offset(thumbX, geometry.y(rowY, thumbX)), with(drawScope) { 11.dp.toPx() }, alpha)
                    }
                }
                // The finish row has no enabled check and no filled value path: its thumb is
                // always drawn.
                FanRow.BOX_FINISH -> {
                    drawScope.drawPath(arcPath(geometry, rowY, trackStart, trackEnd), SliderTrack.copy(alpha = SliderTrack.alpha * alpha), style = Stroke(width = with(drawScope) { 10.dp.toPx() }, cap = StrokeCap.Round))
                    // A square thumb whose corner rounding follows the value, over a soft shadow.
                    val hole = with(drawScope) { 22.dp.toPx() }
                    val modifierY = geometry.y(rowY, thumbX)
                    val modifierOffset = Offset(thumbX, modifierY)
                    val halfHole = hole / 2f
                    // Rounding grows with the value: the 22 dp square has radius 0 at value 0 and
                    // 11 dp at value 1, which turns it into a circle.
                    val cornerRadius = CornerRadius(halfHole * value, halfHole * value)
                    // The shadow is drawn first, 2 px lower and 1.5 px wider and taller than the
                    // thumb, so it shows below and slightly to the right.
                    drawScope.drawRoundRect(
                        color = Color.Black.copy(alpha = 0.30f * alpha),
                        topLeft = modifierOffset - Offset(halfHole, halfHole - 2f),
                        size = Size(hole + 1.5f, hole + 1.5f),
                        cornerRadius = cornerRadius,
                    )
                    drawScope.drawRoundRect(
                        color = Color.White.copy(alpha = alpha),
                        topLeft = modifierOffset - Offset(halfHole, halfHole),
                        size = Size(hole, hole),
                        cornerRadius = cornerRadius,
                    )
                }
                else -> Unit
            }
        }
    }
}
