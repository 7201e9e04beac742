/*
 * Keeps the arguments of one PickerSwatch call so that an invalidated scope can repeat that call
 * with the same colour, selection, description, size and click handler, using the composer passed
 * in.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pritanix.core.ui.nibi

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.unit.Dp

/** Runs [PickerSwatch] again with its captured arguments when its scope is invalidated. */
class PickerSwatchRestart(
    private val color: Int,
    private val selected: Boolean,
    private val description: String,
    private val size: Dp,
    private val onClick: () -> Unit,
    private val changed: Int,
    private val default: Int,
) : (Composer, Int) -> Unit {
    /**
     * The passed changedFlags go unused. The captured flags have their low bit set, marking a
     * forced recomposition, before updateChangedFlags processes them.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        PickerSwatch(
            color,
            selected,
            description,
            size,
            onClick,
            composer,
            updateChangedFlags(changed or 1),
            default,
        )
    }
}
