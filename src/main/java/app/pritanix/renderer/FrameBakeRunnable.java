/*
 * Packs several unrelated Runnable bodies into one class, and a byte id picks which one runs. Id 0
 * creates the shared frame-bake renderer at 1×1, so a later ring bake can find it already made.
 * Ids 1 to 4 call private methods with empty bodies. Id 5 updates layout-bounds display on every
 * registered Compose view, id 6 reads a static field, and ids 7 and above call WebRTC EGL lambdas.
 */
package app.pritanix.renderer;

import android.os.Build;

import androidx.camera.core.imagecapture.AutoValue_TakePictureRequest;
import androidx.collection.MutableObjectList;
import androidx.compose.ui.platform.AndroidComposeView;
import androidx.compose.ui.platform.AndroidComposeView$$ExternalSyntheticLambda3;
import androidx.compose.ui.platform.TestTagKt;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;

public final class FrameBakeRunnable implements Runnable {

    public final byte switching_field;

    public FrameBakeRunnable(byte id) {
        this.switching_field = id;
    }

    /**
     * Neither argument is stored, and this constructor always selects id 2.
     */
    public FrameBakeRunnable(AutoValue_TakePictureRequest request, int caller) {
        this.switching_field = 2;
    }

    /**
     * Both objects are discarded, so only the id decides the behaviour.
     */
    public FrameBakeRunnable(Object first, Object second, byte id) {
        this.switching_field = id;
    }

    private final void runPictureRequestFirst() {
    }

    private final void runPictureRequestSecond() {
    }

    private final void runCameraPresence() {
    }

    private final void runSurfaceProcessor() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.switching_field) {
            case 0:
                try {
                    // The 1×1 size applies only if no renderer exists yet, because later ring
                    // tasks resize the shared renderer to their own size.
                    FrameBake.renderer(1, 1);
                    break;
                } catch (Throwable th) {
                }
                break;
            case 1:
                runPictureRequestFirst();
                break;
            case 2:
                runPictureRequestSecond();
                break;
            case 3:
                runCameraPresence();
                break;
            case 4:
                runSurfaceProcessor();
                break;
            case 5:
                MutableObjectList composeViews = AndroidComposeView.composeViews;
                // Holding the list's lock keeps the content array and the size consistent while
                // the views are iterated.
                synchronized (composeViews) {
                    int sdk = Build.VERSION.SDK_INT;
                    Object[] content = composeViews.content;
                    int size = composeViews._size;
                    // From API 30 on, each view is only posted a lambda to handle the change on
                    // the UI thread. Below API 30 the bounds flag is set here directly.
                    if (sdk >= 30) {
                        for (int index = 0; index < size; index++) {
                            AndroidComposeView androidComposeView = (AndroidComposeView) content[index];
                            androidComposeView.post(new AndroidComposeView$$ExternalSyntheticLambda3(androidComposeView, (byte) 3));
                        }
                    } else {
                        for (int index = 0; index < size; index++) {
                            AndroidComposeView view = (AndroidComposeView) content[index];
                            boolean showedBounds = view.getShowLayoutBounds();
                            Class systemPropertiesClass = AndroidComposeView.systemPropertiesClass;
                            view.setShowLayoutBounds(TestTagKt.getIsShowingLayoutBounds());
                            // A follow-up is posted only to views whose flag actually changed.
                            if (showedBounds != view.getShowLayoutBounds()) {
                                view.post(new AndroidComposeView$$ExternalSyntheticLambda3(view, (byte) 2));
                            }
                        }
                    }
                    break;
                }
            case 6:
                int clinit = AlarmManagerSchedulerBroadcastReceiver.$r8$clinit;
                break;
            case 7:
                EglBase10Impl.EglConnection.$r8$lambda$1n3bkUN_o98Hb3gnSwMxRYhYoNU();
                break;
            default:
                EglBase14Impl.EglConnection.$r8$lambda$vvVpYctdmSndC0RY6VXqryrFIFI();
                break;
        }
    }
}
