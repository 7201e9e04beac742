/*
 * Converts a Bitmap into tightly packed RGBA bytes, four per pixel, copying it to ARGB_8888 first
 * when it uses another config.
 */
package app.pritanix.renderer;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public abstract class NotePicturesKt {
    public static final byte[] rgbaOf(Bitmap bitmap) {
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        byte[] bytes = new byte[argb.getWidth() * argb.getHeight() * 4];
        argb.copyPixelsToBuffer(ByteBuffer.wrap(bytes));
        return bytes;
    }
}
