package app.pritanix.core.ui.nibi

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Composable adapter rendering the tone slider with captured arguments.
 */
class ToneSliderContent(
    private val tone: Float,
    private val chroma: Float,
    private val markerColour: Color,
    private val onToneChange: (Float) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The arguments are positional, and tone and chroma are both Float. Swapping them compiles
        // without error.
        ToneSlider(tone, chroma, markerColour, onToneChange)
    }
}
