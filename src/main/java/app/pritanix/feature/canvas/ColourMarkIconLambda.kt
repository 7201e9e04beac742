/*
 * Renders ColourMarkIcon with the captured mark and colour, using the composer it is called with.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.Color

@Suppress("unused")
class ColourMarkIconLambda(
    val mark: ColourMark,val colour: Color,val `$changed`: Int
) : (GapComposer, Int) -> Unit{

    /**
     * The changed value gets its lowest bit set before it goes through Updater.updateChangedFlags.
     */
    override fun invoke(
        p0: GapComposer,
        p1: Int,
    ): Unit = ColourMarkIcon(mark = mark, colour = colour, composer = p0, changed = Updater.updateChangedFlags(`$changed` or 0x1))
}
