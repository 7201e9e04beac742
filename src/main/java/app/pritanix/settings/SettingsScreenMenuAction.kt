package app.pritanix.settings

import androidx.compose.runtime.MutableState

/**
 * Click action bound to a boolean state: kinds 0 to 4 clear the state and then run [function];
 * any other kind clears the state if it is set and otherwise runs [function].
 */
class SettingsScreenMenuAction(
    private val function: () -> Unit,
    private val state: MutableState<Boolean>,
    private val kind: Byte,
) : () -> Unit {

    override fun invoke() {
        // Kinds 0 to 4 behave the same: the state is false before function runs.
        when (kind.toInt()) {
            0 -> {
                state.value = false
                function()
            }
            1 -> {
                state.value = false
                function()
            }
            2 -> {
                state.value = false
                function()
            }
            3 -> {
                state.value = false
                function()
            }
            4 -> {
                state.value = false
                function()
            }
            else -> if (state.value) {
                // For other kinds, a click while the state is set only clears it, and function
                // does not run.
                state.value = false
            } else {
                function()
            }
        }
    }
}
