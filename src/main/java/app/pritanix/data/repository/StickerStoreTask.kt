package app.pritanix.data.repository

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.pritanix.data.drawing.LocalStickerStore
import java.util.UUID

// One sticker store operation, chosen by classId: 0 imports the image at the
// given uri and returns the new file name, 1 deletes the named file, 2 returns
// the named file's path and any other value returns its bytes.
internal class StickerStoreTask(
    private val impl: StickerRepositoryImpl,
    private val source: String,
    private val classId: Byte,
) : () -> Any?  {
    override operator fun invoke(): Any?  {
        val store = impl.store
        when (classId.toInt()) {
        0 ->
        {
            val uri = Uri.parse(source)
            // The bounds-only pass reads the image size without allocating pixels, so the sample
            // size is known before the real decode.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            val stream = store.context.contentResolver.openInputStream(uri)
                ?: error("Image source is not readable.")
            stream.use {
                BitmapFactory.decodeStream(it, null, bounds)
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) error("Unreadable image.")
            // Largest power of two that keeps the longest side at or above 1024 pixels
            var sample = 1
            // Example: a longest side of 5000 gives sample 4, since 5000/8 = 625 stops the loop,
            // so about 1250 pixels reach bound.
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1024) {
                sample *= 2
            }
            // The bounds pass consumed the first stream, so the uri is opened again for the pixel
            // decode.
            val input = store.context.contentResolver.openInputStream(uri)
                ?: error("Image source is not readable.")
            val bitmap = input.use {
                BitmapFactory.decodeStream(
                    it, null,
                    BitmapFactory.Options().apply {
                        inSampleSize = sample
                        inPreferredConfig = Bitmap.Config.ARGB_8888
                    },
                )
            } ?: error("Unreadable image.")
            val name = UUID.randomUUID().toString()
            return store.write(name, LocalStickerStore.bound(bitmap, 1024))
        }
        1 -> {
            store.file(source).delete()
            return Unit
        }
        // Here and below, the result is null when no regular file has that name.
        2 -> return store.file(source).takeIf { it.isFile }?.path
        else -> return store.file(source).takeIf { it.isFile }?.readBytes()
        }

    }

}
