/*
 * Builds the frame and crop control wheel for a photo from state holders and callbacks the caller
 * supplies. FrameWheelContent works out the shown aspect and the enabled flags, remembers three
 * handlers that write back into the same holders, and passes everything to FrameWheel.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.photo.PhotoCrop

internal class PhotoCropFrameWheelContent(
    val isActive: Boolean,
    val isCropping: Boolean,
    val selectedIndex: MutableState<Int?>,
    val pendingIndex: MutableState<Int?>,
    val frameStyle: MutableState<FrameStyle?>,
    val onReset: () -> Unit,
    val isCropEnabled: MutableState<Boolean>,
    val onCropChange: (Boolean) -> Unit,
    val onCropDone: () -> Unit,
    val offsetX: MutableFloatState,
    val offsetY: MutableFloatState,
    val zoom: MutableFloatState,
    val quarterTurns: MutableIntState,
    val cropSize: MutableFloatState,
    val title: String,
    val onCropApplied: (PhotoCrop) -> Unit,
    val crop: PhotoCrop,
    val keepAspect: Boolean,
    val onClose: () -> Unit,
    val subtitle: String,
    val isSaving: MutableState<Boolean>,
) {
    @Composable
    fun BoxScope.FrameWheelContent() {
        // The leading null entry is the "no frame" choice.
        val frameStyles = listOf<FrameStyle?>(null) + FrameStyle.picker
        val style = frameStyle.value
        // frameStyle keeps the last chosen style after the selection is cleared, so the aspect
        // passed on is null whenever no index is selected.
        val aspect = if (selectedIndex.value == null) null else style
        val editsEnabled = isCropEnabled.value && !isSaving.value
        // Presets lock while cropping or saving, but edits lock only when cropping is switched off
        // or a save is running.
        val presetsEnabled = !isCropping && !isSaving.value

        val selectAspect = remember(selectedIndex, pendingIndex, isActive, frameStyle, onReset) {
            { chosen: FrameStyle? ->
                val previous = selectedIndex.value
                pendingIndex.value = previous
                // Choosing the no-frame entry clears the index but leaves frameStyle unchanged.
                if (chosen == null) {
                    selectedIndex.value = null
                } else {
                    frameStyle.value = chosen
                    // This index counts within FrameStyle.picker, so it is one less than the
                    // entry's position in frameStyles.
                    selectedIndex.value = FrameStyle.picker.indexOf(chosen)
                }
                // Picking the frame that is already selected does not trigger a reset.
                if (isActive && previous != selectedIndex.value) onReset()
            }
        }

        val switchFrame = remember(isCropEnabled) {
            { isCropEnabled.value = !isCropEnabled.value }
        }

        val rotateCrop = remember(
            onCropChange,
            onCropDone,
            offsetX,
            offsetY,
            zoom,
            quarterTurns,
            frameStyle,
            selectedIndex,
            cropSize,
        ) {
            {
                // The rotation is bracketed by onCropChange(true) and onCropDone().
                onCropChange(true)
                // Turns cycle from 0 to 3, so one more turn from 3 gives 0; pan and zoom then
                // return to 0, 0 and 1.
                quarterTurns.intValue = (quarterTurns.intValue + 1) % 4
                offsetX.floatValue = 0f
                offsetY.floatValue = 0f
                zoom.floatValue = 1f
                onCropDone()
            }
        }

        FrameWheel(
            frameStyles,
            aspect,
            editsEnabled,
            isActive,
            presetsEnabled,
            selectAspect,
            switchFrame,
            rotateCrop,
            title,
            if (isCropping || isSaving.value) null else {
                remember(isCropping, onCropApplied, crop, keepAspect, onClose) {
                    {
                        // isSaving is checked again when the handler runs and set before
                        // onCropApplied, so a second tap during the save does not apply the crop
                        // twice.
                        if (!isCropping && !isSaving.value) {
                            isSaving.value = true
                            onCropApplied(crop)
                            onClose()
                        }
                    }
                }
            },
            subtitle,
        )
    }
}
