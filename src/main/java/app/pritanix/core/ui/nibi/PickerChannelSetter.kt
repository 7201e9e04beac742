package app.pritanix.core.ui.nibi

import androidx.compose.runtime.MutableFloatState

/**
 * Updates one colour channel of the picker with the slider value passed to [invoke]. [mode]
 * selects the channel: 0 the tone, 1 the hue, any other value the chroma.
 *
 * @property onColourChange the callback receiving the composed colour.
 * @property hueState mutable hue state.
 * @property toneState mutable tone state.
 * @property chromaState mutable chroma state.
 * @property mode the channel selector.
 */
class PickerChannelSetter(
    private val onColourChange: (Int) -> Unit,
    private val hueState: MutableFloatState,
    private val toneState: MutableFloatState,
    private val chromaState: MutableFloatState,
    private val mode: Byte,
) : (Float) -> Unit {
    override fun invoke(value: Float) {
        // The value goes to exactly one named channel: 0 tone, 1 hue, anything else chroma. All
        // three states are passed on every call.
        when (mode) {
            0.toByte() -> set(onColourChange, hueState, toneState, chromaState, tone = value)
            1.toByte() -> set(onColourChange, hueState, toneState, chromaState, hue = value)
            else -> set(onColourChange, hueState, toneState, chromaState, chroma = value)
        }
    }
}
