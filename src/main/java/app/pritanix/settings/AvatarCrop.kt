package app.pritanix.settings

import app.pritanix.domain.photo.CanvasPhoto

/** A photo for the avatar cropper, with its optional file path. */
data class AvatarCrop(
    val photo: CanvasPhoto,
    val path: String?,
)
