package app.pritanix.core.ui.nibi

import androidx.compose.ui.graphics.ImageBitmap
import java.io.File

/**
 * The picture at [path] sampled down to card size (720 px, as the note cards show it), decoded off
 * the main thread and shared through [DecodedLocalImages] under the key [rememberLocalImage] uses;
 * null when the file cannot be read.
 */
suspend fun decodeSampled(path: String): ImageBitmap? {
    val file = File(path)
    return DecodedLocalImages.load("$path|720|${file.length()}|${file.lastModified()}")
}
