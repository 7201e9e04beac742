/*
 * Shows a GpuCanvasView as the activity's only content, with no setup beyond the base onCreate.
 */
package app.pritanix.renderer;

import android.app.Activity;
import android.os.Bundle;

public final class GpuCanvasProbeActivity extends Activity {
    @Override // android.app.Activity
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new GpuCanvasView(this));
    }
}
