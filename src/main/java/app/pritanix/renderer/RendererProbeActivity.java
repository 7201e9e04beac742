/*
 * Shows one SurfaceView and drives a native renderer from its surface callbacks, using an api
 * number and optional note bytes taken from the launching intent. The first size change creates
 * the renderer and later ones resize it, and each change attempts one render. The handle field is
 * the only state the callbacks share.
 */
package app.pritanix.renderer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class RendererProbeActivity extends Activity {

    /**
     * Native renderer handle, which is 0 before the first surface change, after the surface is
     * destroyed, or when create failed.
     */
    public long handle;

    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the intent has no api extra, and it is passed to create as its last
        // argument.
        final int api = getIntent().getIntExtra("api", 0);
        final byte[] note = getIntent().getByteArrayExtra("note");
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override // android.view.SurfaceHolder.Callback
            public final void surfaceCreated(SurfaceHolder holder) {
            }

            @Override // android.view.SurfaceHolder.Callback
            public final void surfaceDestroyed(SurfaceHolder holder) {
                // destroy runs even when the handle is 0, for example after a failed create, and
                // the reset makes the next surfaceChanged build a fresh renderer.
                NativeRenderer.INSTANCE.destroy(RendererProbeActivity.this.handle);
                RendererProbeActivity.this.handle = 0;
            }

            @Override // android.view.SurfaceHolder.Callback
            public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                NativeRenderer nativeRenderer = NativeRenderer.INSTANCE;
                RendererProbeActivity rendererProbeActivity = RendererProbeActivity.this;
                // Creation happens here rather than in surfaceCreated because only this callback
                // supplies the width and height.
                if (rendererProbeActivity.handle == 0) {
                    Surface surface = holder.getSurface();
                    long created = nativeRenderer.create(surface, width, height, api);
                    rendererProbeActivity.handle = created;
                    if (created != 0) {
                        // The note is set only once, right after creation, so later resizes keep
                        // whatever the renderer already holds.
                        if (note != null) {
                            nativeRenderer.setNote(created, note);
                        }
                    }
                } else {
                    nativeRenderer.resize(rendererProbeActivity.handle, width, height);
                }
                long current = rendererProbeActivity.handle;
                if (current != 0 && nativeRenderer.render(current)) {
                    nativeRenderer.api(rendererProbeActivity.handle);
                } else {
                    // Reached both when there is no handle and when render returns false.
                    Log.w("NibiRenderer", "no frame drawn");
                }
            }
        });
        setContentView(surfaceView);
    }
}
