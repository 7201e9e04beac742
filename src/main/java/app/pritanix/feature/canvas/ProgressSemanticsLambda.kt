/*
 * Sets accessibility semantics for a progress control: a description, the current value within its
 * range, and a set-progress action that clamps the requested value to the range before handing it
 * to the callback.
 */
package app.pritanix.feature.canvas

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.setProgress

internal class ProgressSemanticsLambda(
    private val contentDescriptionText: String,
    private val progress: Float,
    private val range: ClosedFloatingPointRange<Float>,
    private val function: (Float) -> Unit,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = this.contentDescriptionText
        semantics.progressBarRangeInfo = ProgressBarRangeInfo(progress, range)

        semantics.setProgress { value ->
            function(value.coerceIn(range.start, range.endInclusive))
            // Returning true reports the action as handled.
            true
        }
    }
}
