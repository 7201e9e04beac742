/*
 * Supplies accessibility semantics for a slider-like control: a content description, a progress
 * range, and a setProgress action that hands the requested value to onProgressChange. The variant
 * byte picks the range. Variant 0 uses 0 to 360, and any other value uses 0 to 1, so a progress of
 * 180 under variant 0 reads as halfway.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.setProgress

class NibiColorPickerKtExternalSyntheticLambda39(
    @JvmField val description: String,
    @JvmField val progress: Float,
    @JvmField val onProgressChange: Function1<Float, Unit>,
    @JvmField val variant: Byte,
) : Function1<SemanticsPropertyReceiver, Unit> {

    override fun invoke(receiver: SemanticsPropertyReceiver) {
        when (variant.toInt()) {
            0 -> {
                // Progress measured in degrees
                receiver.contentDescription = description
                receiver.progressBarRangeInfo = ProgressBarRangeInfo(progress, 0.0f..360.0f)
                // The requested target is forwarded unclamped, and the action always returns true,
                // which reports it as handled.
                receiver.setProgress { target ->
                    onProgressChange(target)
                    true
                }
            }
            else -> {
                // Progress measured as a fraction
                receiver.contentDescription = description
                receiver.progressBarRangeInfo = ProgressBarRangeInfo(progress, 0.0f..1.0f)
                receiver.setProgress { target ->
                    onProgressChange(target)
                    true
                }
            }
        }
    }
}
