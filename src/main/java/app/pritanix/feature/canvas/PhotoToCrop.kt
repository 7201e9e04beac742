package app.pritanix.feature.canvas

import app.pritanix.domain.photo.CanvasPhoto

/**
 * A photo awaiting the user's manual crop. [path] and [framing] may be null.
 */
data class PhotoToCrop(
    val photo: CanvasPhoto,
    val path: String?,
    val framing: CropFraming?,
)
