/*
 * Draws one ring into the shared offscreen renderer and copies the result into a new ARGB_8888
 * Bitmap. It runs on the frame-bake thread and returns null when the renderer is unavailable, when
 * drawRing does not return 1, or when the pixel count does not match.
 */
package app.pritanix.renderer;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

public final class FrameBakeRingTask implements Callable {
    /**
     * Passed to drawRing as its opacity argument.
     */
    public final float angle;
    public final float centerX;
    public final float centerY;
    public final float innerRadius;
    /**
     * Passed to drawRing in its paper position, and FrameBake fills it from its own paper
     * argument.
     */
    public final int slot;
    public final int styleCode;
    public final int width;
    public final int height;
    public final float outerRadius;

    public FrameBakeRingTask(FrameBake bake, int width, int height, int styleCode, int slot, float centerX, float centerY, float innerRadius, float outerRadius, float angle) {
        this.width = width;
        this.height = height;
        this.styleCode = styleCode;
        this.slot = slot;
        this.centerX = centerX;
        this.centerY = centerY;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.angle = angle;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        int width = this.width;
        int height = this.height;
        long renderer = FrameBake.renderer(width, height);
        if (renderer == 0) {
            return null;
        }
        NativeFrames nativeFrames = NativeFrames.INSTANCE;
        // Resizing on every task is needed because the shared renderer keeps the size of whichever
        // call created it.
        nativeFrames.resize(renderer, width, height);
        if (nativeFrames.drawRing(renderer, this.styleCode, this.slot, this.centerX, this.centerY, this.innerRadius, this.outerRadius, this.angle, true) != 1) {
            return null;
        }
        nativeFrames.finish(renderer);
        byte[] pixels = nativeFrames.readPixels(renderer);
        // Expects exactly 4 bytes per pixel with no row padding. For example, 100×50 needs 20000
        // bytes, and any other length is rejected before the bitmap copy.
        if (pixels.length != width * height * 4) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        return bitmap;
    }
}
