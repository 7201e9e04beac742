package app.pritanix.feature.canvas

import androidx.lifecycle.viewModelScope
import app.pritanix.core.ui.UiText
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.domain.photo.PhotoCrop
import app.pritanix.staging.R
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A photo was picked: it is imported onto this device and handed to the cropper, with the framing
 * last left there. A photo that cannot be read leaves a notice instead.
 */
fun CanvasViewModel.choosePhoto(uri: String) {
    _uiState.update { it.copy(importingPhoto = true, photoError = null) }
    viewModelScope.launch {
        when (val imported = photoRepository.import(uri)) {
            is AppResult.Failure -> _uiState.update {
                it.copy(importingPhoto = false, photoError = UiText.Res(R.string.camera_use_failed))
            }
            is AppResult.Success -> {
                val path = (photoRepository.path(imported.value.photoId) as? AppResult.Success)?.value
                _uiState.update {
                    it.copy(importingPhoto = false, cropping = PhotoToCrop(imported.value, path, it.stashedCrop?.framing))
                }
            }
        }
    }
}

/** Leaves the cropper without a photo; its [framing] is kept for the next photo. */
fun CanvasViewModel.backFromCrop(framing: CropFraming) {
    _uiState.update { state ->
        state.copy(cropping = null, stashedCrop = state.cropping?.copy(framing = framing), importingPhoto = false)
    }
}

/**
 * The cropper's confirm: the photo is turned and cut as [crop] says and becomes the page's
 * background, and the draft is saved.
 */
fun CanvasViewModel.cropPhoto(crop: PhotoCrop) {
    val cropping = _uiState.value.cropping ?: return
    if (_uiState.value.importingPhoto) return
    _uiState.update { it.copy(importingPhoto = true, photoError = null) }
    viewModelScope.launch {
        val photo = when (val cut = photoRepository.crop(cropping.photo.photoId, crop)) {
            is AppResult.Success -> cut.value
            is AppResult.Failure -> {
                _uiState.update { it.copy(importingPhoto = false, photoError = UiText.Res(R.string.camera_use_failed)) }
                return@launch
            }
        }
        val path = (photoRepository.path(photo.photoId) as? AppResult.Success)?.value
        _uiState.update {
            it.copy(
                draft = it.draft.copy(background = CanvasBackground.Photo(photo)),
                backgroundPath = path,
                cropping = null,
                stashedCrop = null,
                importingPhoto = false,
            )
        }
        persist()
    }
}
