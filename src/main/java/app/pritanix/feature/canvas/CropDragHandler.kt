/*
 * Holds the back-step handlers and the crop and border states as a no-argument callback that
 * passes them all to goBack.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.pritanix.domain.photo.PhotoCrop

internal class GoBackAction(
    private val onBack: (PhotoCrop) -> Unit,
    private val onCancel: () -> Unit,
    private val zoom: MutableFloatState,
    private val centreX: MutableFloatState,
    private val centreY: MutableFloatState,
    private val quarterTurns: MutableIntState,
    private val borderStyle: MutableState<PhotoBorderStyle>,
    private val borderArgb: MutableState<Int>,
    private val borderWidth: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        // The state holders are passed rather than their values, so goBack reads whatever they
        // hold at the moment of the call.
        goBack(onBack, onCancel, zoom, centreX, centreY, quarterTurns, borderStyle, borderArgb, borderWidth)
    }
}
