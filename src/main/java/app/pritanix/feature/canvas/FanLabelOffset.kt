package app.pritanix.feature.canvas

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Places a fan row's label at the start of its slider span (or at 0 when the span
 * does not start past [spanStart]), lifted 16 dp above the row.
 */
internal class FanLabelOffset(
    private val row: FanRow,
    private val spanStart: Float,
    private val spanEnd: Float,
    private val rowAlphas: Map<FanRow, Float>,
    private val density: Density,
    private val rowTop: Float,
    private val rowOffsets: Map<FanRow, Float>,
) : (Density) -> IntOffset {
    /**
     * The label's x is the span start only when the span begins after spanStart, otherwise 0. Its
     * y is 16 dp above the row's y, both rounded to whole pixels.
     */
    override fun invoke(layoutDensity: Density): IntOffset {
        val sliderStart = radialFanSpan(spanStart, spanEnd, rowAlphas, density, row).start
        val rowY = radialFanRowY(rowTop, rowOffsets, density, row)
        val leftEdge = if (sliderStart > spanStart) sliderStart else 0f
        return IntOffset(
            leftEdge.roundToInt(),
            (rowY - with(density) { 16.dp.toPx() }).roundToInt(),
        )
    }
}
