/*
 * Draws a horizontal slider: a gradient track through the given colours, inset 16dp from both
 * sides, and a round thumb placed along it by fraction.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

class NibiColorPickerKtExternalSyntheticLambda55(
    @JvmField val fraction: Float,
    @JvmField val thumbColour: Long,
    @JvmField val colours: List<Color>,
) : Function1<DrawScope, Unit> {

    override fun invoke(scope: DrawScope) = with(scope) {
        val inset = 16.dp.toPx()
        val centerY = size.height / 2.0f
        val endX = size.width - inset
        // Gradient track
        drawLine(
            brush = Brush.horizontalGradient(colours, startX = inset, endX = endX),
            start = Offset(inset, centerY),
            end = Offset(size.width - inset, centerY),
            strokeWidth = 14.dp.toPx(),
            cap = StrokeCap.Butt,
        )
        // Thumb position along the track
        val thumbX = inset + (size.width - 2.0f * inset) * fraction
        // The Long is read as packed colour bits, and the white ring is drawn after this fill so
        // that it outlines it.
        drawCircle(color = Color(thumbColour.toULong()), radius = 15.dp.toPx(), center = Offset(thumbX, centerY))
        drawCircle(
            color = Color.White,
            radius = 15.dp.toPx(),
            center = Offset(thumbX, centerY),
            style = Stroke(width = 3.dp.toPx()),
        )
    }
}
