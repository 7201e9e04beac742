/*
 * Draws a sample image frame in the captured style on the DrawScope it is given. Both classId
 * branches make the same call, so the id does not change what is drawn.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.graphics.drawscope.DrawScope
import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.drawing.ImageFrame

class FrameWheelKtExternalSyntheticLambda14(
    @JvmField val style: FrameStyle,
    @JvmField val classId: Byte,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val scope = p1 as DrawScope
        when (classId.toInt()) {
            0 -> {
                RadialControlsKt.drawFrameSample(scope, ImageFrame(null, 0.22f, style, 5))
                return Unit
            }
            else -> {
                RadialControlsKt.drawFrameSample(scope, ImageFrame(null, 0.22f, style, 5))
                return Unit
            }
        }
    }
}
