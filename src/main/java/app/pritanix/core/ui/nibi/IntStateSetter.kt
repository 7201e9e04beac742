package app.pritanix.core.ui.nibi

import androidx.compose.runtime.MutableIntState

/**
 * Assigns a captured [value] to an int-state holder.
 *
 * @property value the int assigned to [state].
 * @property state the int-state holder receiving [value].
 */
class IntStateSetter(
    private val value: Int,
    private val state: MutableIntState,
) : () -> Unit {
    /**
     * Every call writes the same captured value, so repeated calls leave the same result.
     */
    override fun invoke() {
        state.intValue = value
    }
}
