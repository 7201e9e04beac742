package app.pritanix.core.ui.nibi

import androidx.compose.runtime.mutableFloatStateOf

/**
 * State factory for one colour channel, branched on [mode].
 *
 * [mode] 0 seeds the state from the hue of [start], 1 from its tone and any other value from
 * its chroma.
 *
 * @property start the colour the picker opens on, whose channel seeds the state.
 * @property mode the channel selector.
 */
class ChannelStateFactory(
    private val start: PickerStart,
    private val mode: Byte,
) : () -> Any {
    /**
     * The result is typed Any, so callers must cast it to MutableFloatState. Each call builds a
     * fresh state seeded once from start.
     */
    override fun invoke(): Any {
        when (mode) {
            // Mode 0 is hue here but tone in PickerChannelSetter, so a mode byte cannot be shared
            // between the two.
            0.toByte() -> { return mutableFloatStateOf(start.hue) }
            1.toByte() -> { return mutableFloatStateOf(start.tone) }
            else -> { return mutableFloatStateOf(start.chroma) }
        }
    }
}
