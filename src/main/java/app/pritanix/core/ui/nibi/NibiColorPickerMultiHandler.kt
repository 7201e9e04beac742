package app.pritanix.core.ui.nibi

import androidx.compose.runtime.MutableFloatState

// Hands a picked colour to the picker's take step together with the multi-colour list.
internal class NibiColorPickerMultiHandler(private val onPreview: (Int) -> Unit, private val multiColors: List<Int?>, private val onMultiPick: (List<Int?>) -> Unit, private val hue: MutableFloatState, private val tone: MutableFloatState, private val chroma: MutableFloatState) : (Int) -> Unit {
    override fun invoke(argb: Int) {
                  // The handler adds no logic of its own and passes its states and callbacks to
                  // take unchanged.
                  take(argb, hue, tone, chroma, multiColors, onPreview, onMultiPick)
               }
}
