package app.pritanix.feature.canvas

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue

/**
 * Photos onto the page: the system's photo picker, opened at once on a page started from the
 * gallery, and the cropper over the canvas while a picked photo waits for it. A picker closed
 * without a photo on a page that was started for one (still empty) drops the page and leaves.
 */
@Composable
internal fun PhotoImport(state: CanvasUiState, viewModel: CanvasViewModel, start: NewNoteStart?, onLeave: () -> Unit) {
    val latest by rememberUpdatedState(state)
    val leave by rememberUpdatedState(onLeave)
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri == null) {
            if (start != null && latest.needsBackground) {
                viewModel.discardDraft()
                leave()
            }
        } else {
            viewModel.choosePhoto(uri.toString())
        }
    }
    var asked by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(state.loaded) {
        if (state.loaded && start == NewNoteStart.Gallery && !asked && state.needsBackground) {
            asked = true
            picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }
    }
    state.cropping?.let { cropping ->
        PhotoCropScreen(
            cropping,
            state.draft.background.aspectRatio,
            state.artist,
            state.importingPhoto,
            viewModel::cropPhoto,
            viewModel::backFromCrop,
            viewModel::showArtistTools,
        )
    }
}
