/*
 * Holds every argument of a FanBubble call, including its content slot and its click and hold
 * callbacks, and replays that call with the composer it is given.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Suppress("unused")
class FanBubbleLambda(
    val label: String,val selected: Boolean,val enabled: Boolean,val onClick: () -> Unit,
    val modifier: Modifier,val highlighted: Boolean,val onHold: (Boolean) -> Unit,val size: Dp,
    val content: @Composable BoxScope.() -> Unit,val `$changed`: Int,`$flags`: Int
) : (GapComposer, Int) -> Unit{
    /**
     * toShort keeps only the low 16 bits, and toInt in invoke sign-extends them back. Flag values
     * up to 0x7FFF round-trip unchanged, so 0x5 stays 5.
     */
    val `$flags`: Short = `$flags`.toShort()

    /**
     * Arguments are passed by name, so changing a FanBubble parameter name means updating this
     * call.
     */
    override fun invoke(
        p0: GapComposer,
        p1: Int,
    ): Unit = FanBubble(label = label, selected = selected, enabled = enabled, onClick = onClick, modifier = modifier, highlighted = highlighted, onHold = onHold, size = size, content = content, composer = p0, changed = Updater.updateChangedFlags(`$changed` or 0x1), flags = `$flags`.toInt())
}
