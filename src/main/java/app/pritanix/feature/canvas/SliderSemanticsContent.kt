/*
 * Replays one SliderSemantics call with the stored label, value, range, enabled flag, callback and
 * modifier for the given Composer. It ignores the incoming Int and passes the stored changed mask,
 * lowest bit set, through updateChangedFlags.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import kotlin.ranges.ClosedFloatingPointRange

internal class SliderSemanticsContent(
    private val label: String,
    private val value: Float,
    private val valueRange: ClosedFloatingPointRange<Float>,
    private val enabled: Boolean,
    private val onValueChange: (Float) -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    override operator fun invoke(composer: Composer, unusedFlags: Int) {
        SliderSemantics(label, value, valueRange, enabled, onValueChange, modifier, composer, updateChangedFlags(changed or 0b001))
    }
}
