/*
 * Serves as a view factory that ignores the Context it receives and returns the PreviewView
 * captured at construction.
 */
package app.pritanix.feature.canvas

import android.content.Context
import androidx.camera.view.PreviewView
import kotlin.jvm.functions.Function1

class CameraCaptureLambda42(
    val view: PreviewView,
    val classId: Byte
) : Function1<Context, PreviewView> {
    // Every variant hands back the same view.
    override fun invoke(p1: Context): PreviewView {
        return view
    }
}
