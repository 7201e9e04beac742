/*
 * Exposes the main native drawing engine in nibi_renderer through a shared instance. A renderer
 * comes from create for a Surface, from createOffscreen, or from createBeside using an existing
 * handle, and that long handle is passed to every per-frame call. The probe activity uses this
 * order: create, an optional setNote, resize on later surface changes, render, and destroy when
 * the surface goes away.
 */
package app.pritanix.renderer;

import android.view.Surface;

public final class NativeRenderer {

    public static final NativeRenderer INSTANCE = new NativeRenderer();

    static {
        System.loadLibrary("nibi_renderer");
    }

    public final native int api(long r);

    public final native long create(Surface s, int w, int h, int paper);

    public final native long createBeside(long r, int w, int h);

    public final native long createOffscreen(int w, int h, int paper);

    public final native void destroy(long r);

    public final native boolean drawMask(long r, byte[] c, int c2, byte[] opacity);

    public final native boolean drawPicture(long r, byte[] cameraBytes, boolean textured, byte[] diagnostics);

    public final native boolean drawScene(long r, byte[] c, int[] opacity);

    public final native int nextFrameIn(long r);

    public final native byte[] readPixels(long r);

    /**
     * Returns false when no frame was drawn, which the probe activity logs.
     */
    public final native boolean render(long r);

    public final native void resize(long r, int w, int h);

    public final native void savePipelineCache(long r);

    public final native void setBackground(long r, int monotonicNs, int c, byte[] face);

    public final native void setHeld(long r, byte[] points, float c, float monotonicNs, float p, float tilt, float orientation);

    public final native void setLive(long r, byte[] points);

    public final native void setNote(long r, byte[] c);

    public final native void setPaper(long r, int c);

    public final native void setPicture(long r, byte[] points, int w, int topY, byte[] left, float c);

    /**
     * Takes no handle, so it applies to the library as a whole rather than to one renderer.
     */
    public final native void setPipelineCacheDir(byte[] dir);

    public final native void setSurround(long r, int c);

    public final native void setView(long r, float elapsedTop, float left, float width);
}
