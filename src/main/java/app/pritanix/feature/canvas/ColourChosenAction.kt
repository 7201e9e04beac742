/*
 * Click handler that reports the chosen colour, which may be null, to onColourChosen. It first
 * plays the colour-chosen cue, but only for a new pick that was not already selected.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback

internal class ColourChosenAction(
    private val isNewSelection: Boolean,
    private val wasSelected: Boolean,
    private val feedback: Feedback,
    private val onColourChosen: (Int?) -> Unit,
    private val colour: Int?,
) : () -> Unit {
    override fun invoke() {
        if (isNewSelection && !wasSelected) feedback.play(Cue.COLOUR_CHOSEN)

        onColourChosen(colour)
    }
}
