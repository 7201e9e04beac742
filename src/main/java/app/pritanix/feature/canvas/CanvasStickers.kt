package app.pritanix.feature.canvas

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import app.pritanix.data.repository.StickerStoreTask
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.StickerImage
import app.pritanix.domain.error.AppResult
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Takes the picture at [sticker] (a saved sticker's file or a fresh cut-out's uri) into hand as a
 * sticker to place; it goes down with the next put-down or post.
 */
fun CanvasViewModel.chooseSticker(sticker: String) {
    val images = live.stickers
    // A library sticker comes as a file path, a cut-out as a file uri.
    val uri = if (Uri.parse(sticker).scheme == null) Uri.fromFile(File(sticker)).toString() else sticker
    viewModelScope.launch {
        val image = (images.attempt(StickerStoreTask(images, uri, 0)) as? AppResult.Success<*>)?.value as StickerImage?
        if (image == null) return@launch cancelImage()
        _uiState.update {
            it.copy(
                activeSticker = Sticker(
                    stickerId = UUID.randomUUID().toString(),
                    authorUserId = authorUserId,
                    authorDeviceId = authorDeviceId,
                    imageId = image.imageId,
                    center = it.imageSpot ?: NormalizedPoint(0.5f, 0.5f),
                    width = 0.4f,
                    aspectRatio = image.widthPx.toFloat() / image.heightPx,
                    // A picture takes the frame chosen for the image tool before it came.
                    frame = if (it.stickerTool) null else it.imageFrame?.takeIf(ImageFrame::isVisible),
                ),
                choosingImageSpot = false,
            )
        }
    }
}

/**
 * The sticker tool's screens over the canvas: the library while a sticker is being chosen, the
 * photo picker for a new one, and the cutter for the photo picked.
 */
@Composable
internal fun CanvasStickerStudio(state: CanvasUiState, viewModel: CanvasViewModel) {
    var source by rememberSaveable { mutableStateOf<String?>(null) }
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { picked ->
        if (picked == null) viewModel.cancelImage() else source = picked.toString()
    }
    val choosePhoto = { pick.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
    val cutting = source
    if (cutting != null) {
        StickerCutScreen(
            cutting,
            onSaved = { saved ->
                source = null
                viewModel.chooseSticker(saved)
            },
            onBack = { source = null },
            onReselect = choosePhoto,
        )
    } else if (state.stickerTool && state.choosingImageSpot) {
        StickerLibrarySheet(
            onCreate = choosePhoto,
            onPick = viewModel::chooseSticker,
            onDismiss = viewModel::cancelImage,
        )
    }
}
