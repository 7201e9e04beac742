/*
 * Places each tick by its ratio's distance from startValue times pitch, measured from the canvas
 * centre. As a result, the ruler shifts when startValue changes while the caret and readout stay
 * fixed in the middle.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors

/** Draws the zoom ruler along the arc: ticks fade toward the edges, whole ratios carry labels, and
 * a caret marks the current zoom. */
internal class TickRulerLambda(
    private val ticks: List<ZoomTick>,
    private val layout: FanPanelLayout,
    private val pivot: Float,
    private val measurer: TextMeasurer,
    private val startValue: Float,
    private val centerLabelStyle: TextStyle,
    private val pitch: Float,
    private val tickLabelStyle: TextStyle,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
    with(scope) {
    val geom = layout.geometry
    val cx = scope.size.width / 2f
    val lightW = scope.run { 1.5f.dp.toPx() }
    // Keeps tick labels clear of the centre readout.
    val labelClearance = scope.run { 28f.dp.toPx() }
    for ((ratio, tenths) in ticks) {
        // For example, with startValue 2, pitch 40 px and width 400, ratio 2.5 lands at 220 and
        // ratio 1 at 160.
        val x = (ratio - startValue) * pitch + cx
        val dx = x - cx
        // Fade toward the edges; skip the outermost ticks.
        val u = (kotlin.math.abs(dx) / cx)
        if (u > 0.96f) continue
        // Alpha falls off quadratically: u of 0.5 gives 1 − 0.225 = 0.775, and at the 0.96 cut-off
        // alpha is about 0.17.
        val alpha = (1f - u * u * 0.9f).coerceIn(0f, 1f)
        val y = geom.y(pivot, x)
        val len =
            scope.run {
                (
                    when {
                        // Tick length depends on tenths: divisible by 10 gives the longest tick,
                        // divisible by 5 a medium one, and anything else the shortest.
                        tenths % 10 == 0 -> 7f.dp
                        tenths % 5 == 0 -> 5f.dp
                        else -> 3.5f.dp
                    }
                ).toPx()
            }
        val color = if (tenths % 10 == 0) NibiColors.TextPrimary else NibiColors.TextSecondary
        // Each tick is centred 4 dp above the arc and extends len in both directions.
        drawLine(
            color = color.copy(alpha = alpha),
            start = Offset(x, y - 4.dp.toPx() - len),
            end = Offset(x, y - 4.dp.toPx() + len),
            strokeWidth = if (tenths % 10 == 0) lightW else lightW * 0.7f,
            cap = StrokeCap.Round,
        )
        // Only ticks whose tenths are divisible by 10 get labels, and only when they sit more than
        // 28 dp from the centre readout.
        if (tenths % 10 == 0 && kotlin.math.abs(dx) > labelClearance) {
            // Whole ratios print without a decimal (2.0 prints as 2); any other ratio uses Float's
            // toString, such as 1.5.
            val text = if (ratio % 1f == 0f) ratio.toInt().toString() else ratio.toString()
            val layout = measurer.measure(text, tickLabelStyle)
            drawText(
                layout,
                color = color.copy(alpha = alpha),
                topLeft = Offset(x - layout.size.width / 2f, y + 6.dp.toPx()),
            )
        }
    }
    // Centre caret and the current zoom label.
    val capY = geom.y(pivot, cx)
    // A downward-pointing triangle 8 dp wide, with its tip 12 dp above the arc at the centre.
    val caret =
        Path().apply {
            moveTo(cx - 4.dp.toPx(), capY - 19.dp.toPx())
            lineTo(cx + 4.dp.toPx(), capY - 19.dp.toPx())
            lineTo(cx, capY - 12.dp.toPx())
            close()
        }
    drawPath(caret, NibiColors.Moss)
    // The current zoom is formatted by zoomLabel and drawn centred 4 dp below the arc.
    val value = measurer.measure(zoomLabel(startValue), centerLabelStyle)
    drawText(
        value,
        color = NibiColors.Moss,
        topLeft = Offset(cx - value.size.width / 2f, capY + 4.dp.toPx()),
    )
    }
    }
}
