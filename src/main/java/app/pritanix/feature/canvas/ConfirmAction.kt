/*
 * Holds the inputs of the confirm step so that a stored no-argument callback can pass them to
 * confirm later. busy is fixed when the object is built, while exiting stays shared state.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState

import app.pritanix.domain.photo.PhotoCrop

internal class ConfirmAction(
    private val busy: Boolean,
    private val onConfirm: (PhotoCrop) -> Unit,
    private val crop: PhotoCrop,
    private val borders: Boolean,
    private val onExited: () -> Unit,
    private val exiting: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirm(busy, onConfirm, crop, borders, onExited, exiting)
    }
}
