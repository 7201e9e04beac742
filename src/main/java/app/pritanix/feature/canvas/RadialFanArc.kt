package app.pritanix.feature.canvas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.luminance

/** Rows that share one arc while both show, the first on its left half: the words box's opacity and padding. */
private val SharedArcs = listOf(FanRow.BOX_OPACITY to FanRow.BOX_PADDING)

/** The gap each half of a shared arc leaves at the arc's middle. */
private val HalfGap = 12.dp

/**
 * The part of its arc [row] takes, given which rows are [shown]: the whole arc, or, when two rows
 * share one arc, its left half (running out from the middle to the left) or its right half.
 */
internal fun CutAlign.arcPart(row: FanRow, shown: (FanRow) -> Boolean): ArcPart {
    for ((upper, lower) in SharedArcs) {
        if (!shown(upper) || !shown(lower)) continue
        if (row == upper) return ArcPart.LEFT
        if (row == lower) return ArcPart.RIGHT
    }
    return ArcPart.WHOLE
}

/** Where along x a slider [row] runs between [start] and [end]: all of it, or its half of a shared arc. */
internal fun radialFanSpan(start: Float, end: Float, alphas: Map<FanRow, Float>, density: Density, row: FanRow): ClosedFloatingPointRange<Float> {
    val middle = (start + end) / 2f
    val gap = with(density) { HalfGap.toPx() }
    return when (CutAlign.arcPart(row) { radialFanAlphaOf(alphas, it) > 0f }) {
        ArcPart.LEFT -> start..(middle - gap)
        ArcPart.RIGHT -> (middle + gap)..end
        ArcPart.WHOLE -> start..end
    }
}

/** [x] as the slider of [part] reads it: the left half of a shared arc runs from the middle outward. */
internal fun CutAlign.mirror(part: ArcPart, x: Float, span: ClosedFloatingPointRange<Float>): Float =
    if (part == ArcPart.LEFT) span.start + span.endInclusive - x else x

/** A row's apex y in px: [rowTop] (the fan's bottom) less the row's animated apex in dp. */
internal fun radialFanRowY(rowTop: Float, rowOffsets: Map<FanRow, Float>, density: Density, row: FanRow): Float =
    rowTop - with(density) { (rowOffsets[row] ?: 0f).dp.toPx() }

/** The fan's backdrop: everything under the arc whose top is the fan's top edge. */
internal fun domePath(geometry: ArcGeometry, height: Float): Path = Path().apply {
    moveTo(0f, height)
    for (step in 0..ArcSteps) {
        val x = geometry.width * step / ArcSteps
        lineTo(x, geometry.y(0f, x))
    }
    lineTo(geometry.width, height)
    close()
}

/** The arc whose top is at [top], from x [from] to x [to]. */
internal fun arcPath(geometry: ArcGeometry, top: Float, from: Float, to: Float): Path = Path().apply {
    moveTo(from, geometry.y(top, from))
    for (step in 1..ArcSteps) {
        val x = from + (to - from) * step / ArcSteps
        lineTo(x, geometry.y(top, x))
    }
}

private const val ArcSteps = 48

/** The empty track of a slider row. */
internal val SliderTrack = Color.White.copy(alpha = 0.16f)

/** [argb] as a slider shows it on the dark fan: too dark a colour shows as the secondary text colour. */
internal fun radialFanVisibleColor(argb: Int): Color =
    if (luminance(argb) > 0.06) Color(argb) else NibiColors.TextSecondary

/** A slider's round thumb of [radius] at [centre], over a soft shadow. */
internal fun drawThumb(scope: DrawScope, centre: Offset, radius: Float, alpha: Float) {
    scope.drawCircle(Color.Black.copy(alpha = 0.30f * alpha), radius + 1.5f, centre + Offset(0f, 2f))
    scope.drawCircle(Color.White.copy(alpha = alpha), radius, centre)
}

/** The drag, in px, that turns the font wheel by one font. */
internal fun fontPitch(widthPx: Int, density: Density): Float = maxOf(widthPx / 3.5f, with(density) { 80.dp.toPx() })

/** The checks an opacity slider shows through its see-through start, [cell] px a square. */
internal fun checkerBitmap(cell: Int): ImageBitmap {
    val side = cell.coerceAtLeast(1) * 2
    val pixels = IntArray(side * side) { at ->
        val dark = (at % side < side / 2) != (at / side < side / 2)
        if (dark) 0xFF9E9E9E.toInt() else 0xFFFFFFFF.toInt()
    }
    return android.graphics.Bitmap.createBitmap(pixels, side, side, android.graphics.Bitmap.Config.ARGB_8888).asImageBitmap()
}
