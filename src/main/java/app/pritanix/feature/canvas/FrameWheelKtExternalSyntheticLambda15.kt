/*
 * Re-runs the frame glyph composable with the captured box scope, style and size, and ignores the
 * second argument.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import app.pritanix.domain.drawing.FrameStyle

class FrameWheelKtExternalSyntheticLambda15(
    @JvmField val scope: BoxScope,
    @JvmField val style: FrameStyle,
    @JvmField val size: Float,
    @JvmField val changed: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        // The captured flags get bit 1 set before they are adjusted for the nested call, for
        // example captured flags of 4 become 5.
        val updateChangedFlags = Updater.updateChangedFlags(changed or 1)
        CutAlign.FrameGlyph_TDGSqEk(scope, style, size, composer, updateChangedFlags)
        return Unit
    }
}
