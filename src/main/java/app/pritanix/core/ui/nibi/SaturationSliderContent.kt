/*
 * Stores the saturation slider's five arguments and, when invoked in composition, passes them
 * positionally to SaturationSlider; three fields are Color, so their order must match that
 * composable's parameters.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Composable adapter rendering the saturation slider with captured arguments.
 */
class SaturationSliderContent(
    private val hueColour: Color,
    private val chromaColour: Color,
    private val saturation: Float,
    private val markerColour: Color,
    private val onSaturationChange: (Float) -> Unit,
) {
    @Composable
    operator fun invoke() {
        SaturationSlider(hueColour, chromaColour, saturation, markerColour, onSaturationChange)
    }
}
