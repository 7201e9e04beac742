/*
 * Replays a RainbowSwatch call with the captured click callback, modifier, optional colour and
 * optional mark, using the composer it is given.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Suppress("unused")
class RainbowSwatchLambda(
    val onClick: () -> Unit,val modifier: Modifier,val color: Color?,val mark: ColourMark?,
    `$changed`: Int,`$changed1`: Int
) : (GapComposer, Int) -> Unit{
    /**
     * toByte keeps the low 8 bits, and toInt in invoke sign-extends them, so 0x7F stays 127 but
     * 0x80 comes back as -128.
     */
    val `$changed1`: Byte = `$changed1`.toByte()

    /**
     * A null color or mark is forwarded unchanged.
     */
    override fun invoke(
        p0: GapComposer,
        p1: Int,
    ): Unit = RainbowSwatch(onClick = onClick, modifier = modifier, color = color, mark = mark, composer = p0, changed = Updater.updateChangedFlags(1), `$changed1`.toInt())
}
