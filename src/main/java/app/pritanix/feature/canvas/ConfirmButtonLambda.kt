package app.pritanix.feature.canvas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.pritanix.domain.photo.PhotoCrop

/**
 * The apply button. It stays disabled while [modifySheet] is set, and its click handler is
 * remembered for the captured values.
 */
@Composable
private fun ConfirmButtonLambda(
    changed: Boolean,
    onConfirm: (PhotoCrop) -> Unit,
    crop: PhotoCrop,
    edited: Boolean,
    onBack: () -> Unit,
    modifySheet: MutableState<Boolean>,
) {
    // The button is enabled only while modifySheet is false.
    val enabled = !modifySheet.value
    CutAlign.ConfirmButton(
        changed,
        remember(changed, onConfirm, crop, edited, onBack) {
            {
                // With neither a change nor an edit, no crop is applied and the click only goes
                // back.
                if (changed || edited) onConfirm(crop) else onBack()
                // modifySheet is read at click time, so it needs no remember key.
                modifySheet.value = !modifySheet.value
            }
        },
        enabled,
    )
}
