/*
 * Turns on edge-to-edge drawing for an activity. It builds styles for the status and navigation
 * bars and picks a per-API implementation, caching it process-wide. It makes sure the decor view
 * holds exactly one hidden helper view tagged with that implementation. Only after that does it
 * apply the bar styles and the display-cutout mode to the window.
 */
package app.pritanix.core.designsystem.theme;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.EdgeToEdge$$ExternalSyntheticLambda0;
import androidx.activity.EdgeToEdge$enableEdgeToEdge$1$2;
import androidx.activity.EdgeToEdgeApi26;
import androidx.activity.EdgeToEdgeApi28;
import androidx.activity.EdgeToEdgeApi29;
import androidx.activity.EdgeToEdgeApi30;
import androidx.activity.EdgeToEdgeApi35;
import androidx.activity.SystemBarStyle;
import androidx.camera.camera2.pipe.core.Debug$$ExternalSyntheticLambda0;

/**
 * Draws behind the status and navigation bars, with bar styles tuned to the dark canvas.
 */
public abstract class SystemBarsKt {

    /**
     * The activity's decor view must be a ViewGroup, because it is cast to one below.
     */
    public static final void enableNibiEdgeToEdge(ComponentActivity activity) {
        SystemBarStyle statusBarStyle = new SystemBarStyle(new Debug$$ExternalSyntheticLambda0((byte) 1));
        SystemBarStyle navigationBarStyle = new SystemBarStyle(new Debug$$ExternalSyntheticLambda0((byte) 1));
        View decorView = activity.getWindow().getDecorView();

        // Pick the implementation for the running API level once and cache it.
        EdgeToEdgeApi26 impl = EdgeToEdge.Impl;
        // EdgeToEdge.Impl is a shared static, so the API check runs only when nothing is cached
        // yet. Later calls from any activity reuse the earlier choice.
        if (impl == null) {
            int sdk = Build.VERSION.SDK_INT;
            // Tests run from newest to oldest, so the first match wins. For example, on API 33 the
            // 35 test fails and the 30 test passes, which selects EdgeToEdgeApi30.
            if (sdk >= 35) {
                impl = new EdgeToEdgeApi35();
            } else if (sdk >= 30) {
                impl = new EdgeToEdgeApi30();
            } else if (sdk >= 29) {
                impl = new EdgeToEdgeApi29();
            } else if (sdk >= 28) {
                impl = new EdgeToEdgeApi28();
            } else {
                impl = new EdgeToEdgeApi26();
            }
            EdgeToEdge.Impl = impl;
        }
        // The same runnable is given to the helper view and also run directly at the end of this
        // method.
        EdgeToEdge$$ExternalSyntheticLambda0 applyStyles = new EdgeToEdge$$ExternalSyntheticLambda0(impl,
                statusBarStyle, navigationBarStyle, activity, decorView, (byte) 0);

        // Attach a hidden view tagged with the implementation, unless the decor view already has one.
        ViewGroup group = (ViewGroup) decorView;
        // Each implementation is held in an EdgeToEdgeApi26 variable, so the instanceof test below
        // matches any of them. Repeated calls therefore add at most one helper view.
        int index = 0;
        while (true) {
            // If the scan reaches the end without finding a tagged child, the helper is added.
            // With zero children, this happens on the first pass.
            if (index >= group.getChildCount()) {
                Context context = group.getContext();
                View view = new EdgeToEdge$enableEdgeToEdge$1$2(applyStyles, context);
                view.setTag(impl);
                // GONE together with willNotDraw keeps the helper out of both layout and drawing.
                view.setVisibility(View.GONE);
                view.setWillNotDraw(true);
                group.addView(view);
                break;
            }
            View child = group.getChildAt(index++);
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            if (child.getTag() instanceof EdgeToEdgeApi26) {
                break;
            }
        }
        // Styles are applied before the cutout mode is set.
        applyStyles.run();
        Window window = activity.getWindow();
        impl.adjustLayoutInDisplayCutoutMode(window);
    }
}
