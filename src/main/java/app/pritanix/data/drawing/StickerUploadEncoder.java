/*
 * Re-encodes sticker PNG bytes as WebP when that is strictly smaller, and otherwise returns the
 * source bytes labelled image/png. encode decodes the bytes, checks whether any pixel is partly
 * transparent, and picks lossless or lossy WebP from that. compress produces the bytes. Input that
 * cannot be decoded is passed through unchanged.
 */
package app.pritanix.data.drawing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import kotlin.io.CloseableKt;

/** Chooses the most compact representation for a sticker upload, falling back to the source PNG. */
public abstract class StickerUploadEncoder {
    public static StickerUpload encode(byte[] sourceBytes) throws IOException {
        int sourceSize = sourceBytes.length;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(sourceBytes, 0, sourceSize, options);
        if (bitmap == null) {
            return new StickerUpload("image/png", sourceBytes);
        }
        try {
            byte[] encoded = null;
            // hasAlpha only says the bitmap may carry alpha, so the rows are read one at a time
            // into a width-sized buffer. The first pixel with alpha below 255 settles the choice.
            if (bitmap.hasAlpha()) {
                int[] pixels = new int[bitmap.getWidth()];
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), 1);
                    for (int pixel : pixels) {
                        if ((pixel >>> 24) != 255) {
                            // Transparency needs lossless WebP, which is only available from API 30.
                            if (Build.VERSION.SDK_INT >= 30) {
                                encoded = compress(bitmap, Bitmap.CompressFormat.WEBP_LOSSLESS, 100);
                            }
                            // Example: a 400000-byte source and a 400000-byte WebP keep the PNG,
                            // because an equal size is no gain.
                            return (encoded == null || encoded.length >= sourceBytes.length) ? new StickerUpload("image/png", sourceBytes) : new StickerUpload("", encoded);
                        }
                    }
                }
            }
            // Fully opaque images use lossy WebP at quality 95. Below API 30 the older WEBP format
            // constant is used instead.
            encoded = compress(bitmap, Build.VERSION.SDK_INT >= 30 ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP, 95);
            return (encoded == null || encoded.length >= sourceBytes.length) ? new StickerUpload("image/png", sourceBytes) : new StickerUpload("", encoded);
        } finally {
            bitmap.recycle();
        }
    }

    public static byte[] compress(Bitmap source, Bitmap.CompressFormat format, int quality) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            if (source.compress(format, quality, output)) {
                byte[] byteArray = output.toByteArray();
                output.close();
                return byteArray;
            }
            output.close();
            // A failed compress returns null, which encode treats as a reason to keep the source
            // bytes.
            return null;
        } catch (Throwable th) {
            try {
                throw th;
            } catch (Throwable th2) {
                CloseableKt.closeFinally(output, th);
                throw th2;
            }
        }
    }
}
