/*
 * Saves bitmaps as PNG files in a "stickers" folder under app-private files storage. write encodes
 * the bitmap with encode and scales it down until the PNG is at most 2 MiB. It then stores the
 * bytes at the path that file builds from a checked id. bound separately caps a bitmap's longest
 * side. Both methods may recycle the bitmap passed in, so callers keep only what is returned.
 */
package app.pritanix.data.drawing;

import android.content.Context;
import android.graphics.Bitmap;

import app.pritanix.domain.drawing.StickerImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;


/** Stores scaled stickers inside app-private storage. */
@javax.inject.Singleton
public final class LocalStickerStore {
    public static final Set<String> ACCEPTED_TYPES = ArraysKt.toSet(new String[]{"image/png", ""});
    public final Context context;

    @javax.inject.Inject
    public LocalStickerStore(@dagger.hilt.android.qualifiers.ApplicationContext Context context) {
        this.context = context;
    }

    /**
     * Accepts 1 to 64 ASCII letters, digits or hyphens, so "abc-1" maps to stickers/abc-1.png
     * while an id holding "/" or "." is rejected. The folder is created on demand.
     */
    public final File file(String id) {
        if (1 > id.length() || id.length() >= 65) {
            throw new IllegalArgumentException("Invalid image ID.");
        }
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if ((!Character.isLetterOrDigit(c) || c >= 128) && c != '-') {
                throw new IllegalArgumentException("Invalid image ID.");
            }
        }
        File directory = new File(this.context.getFilesDir(), "stickers");
        directory.mkdirs();
        return new File(directory, id + ".png");
    }

    public final StickerImage write(String id, Bitmap bitmap) throws IOException {
        Bitmap output = bitmap;
        try {
            byte[] data = encode(output);
            // Shrink by 15% per step until the PNG fits or the image gets too small to shrink further.
            while (data.length > 2097152 && Math.max(output.getWidth(), output.getHeight()) > 256) {
                // Example: a 2000x1000 bitmap becomes 1700x850, then 1445x723. The loop stops once
                // the PNG is at most 2097152 bytes or the longest side is 256 or less.
                Bitmap scaled = Bitmap.createScaledBitmap(output, Math.max(1, Math.round(output.getWidth() * 0.85F)), Math.max(1, Math.round(output.getHeight() * 0.85F)), true);
                if (output != bitmap) {
                    output.recycle();
                }
                output = scaled;
                data = encode(output);
            }
            if (data.length > 2097152) {
                throw new IllegalStateException("Image is too large.");
            }
            FilesKt.writeBytes(file(id), data);
            return new StickerImage(id, output.getWidth(), output.getHeight());
        } finally {
            if (output != bitmap) {
                output.recycle();
            }
            // The input is recycled on every path, including failures, so the caller must not use
            // it after this call.
            bitmap.recycle();
        }
    }

    public static Bitmap bound(Bitmap bitmap, int sideLimit) {
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= sideLimit) {
            return bitmap;
        }
        // Example: 4000x3000 with a limit of 1000 gives f 0.25 and a 1000x750 result. The input is
        // then recycled and only the returned bitmap stays valid.
        float f = (float) sideLimit / side;
        Bitmap scale = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * f)), Math.max(1, Math.round(bitmap.getHeight() * f)), true);
        if (scale != bitmap) {
            bitmap.recycle();
        }
        return scale;
    }

    public static byte[] encode(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                throw new IllegalStateException("Cannot encode image.");
            }
            byte[] byteArray = output.toByteArray();
            output.close();
            return byteArray;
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
