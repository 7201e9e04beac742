package app.pritanix.feature.canvas

import androidx.compose.runtime.Composable
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.photo.CanvasPhoto
import androidx.compose.ui.Modifier

/**
 * The photo crop screen, re-entered with the same arguments.
 */
@Composable
private fun PhotoCropScreenLambda(
    photo: CanvasPhoto,
    publisherName: String,
    onPhotoReady: (String) -> Unit,
    onBack: () -> Unit,
    hint: String,
    done: Boolean,
    error: String?,
    modifier: Modifier,
    onRetry: () -> Unit,
    aspectRatio: CanvasAspectRatio,
    showGrid: Boolean,
    onReset: () -> Unit,
    busy: Boolean,
    framing: CropFraming,
    onFramingChange: (CropFraming) -> Unit,
) =
    PhotoCropScreen(
        photo,
        publisherName,
        onPhotoReady,
        onBack,
        hint,
        done,
        error,
        modifier,
        onRetry,
        aspectRatio,
        showGrid,
        onReset,
        busy,
        framing,
        onFramingChange,
    )
