/*
 * Works as a disposable-effect body that asks for the process camera provider. It hands the camera
 * binding to a CameraCaptureLambda46 that runs on the main executor once the provider future
 * completes. The effect's disposal cancels that future. All binding inputs and callbacks are
 * captured here and passed on unchanged.
 */
package app.pritanix.feature.canvas

import android.content.Context
import androidx.camera.core.ImageCapture
import androidx.camera.core.impl.utils.futures.ChainingListenableFuture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleOwner
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class CameraCaptureLambda41(
    val context: Context,
    val onFrontCapable: Function1<Boolean, Unit>,
    val lifecycleOwner: LifecycleOwner,
    val startOnFront: Boolean,
    val imageCapture: ImageCapture,
    val previewView: PreviewView,
    val boundCamera: MutableState<Any?>,
    val onBindFailed: Function0<Unit>
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(disposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        // The returned future is cast to ChainingListenableFuture, so a different future type
        // would throw here.
        val providerFuture = ProcessCameraProvider.getInstance(context) as ChainingListenableFuture<*, *>
        // The listener runs on the main thread after the future completes, which keeps binding and
        // the state writes on that thread.
        providerFuture.addListener(
            CameraCaptureLambda46(
                disposableEffectScope,
                providerFuture,
                onFrontCapable,
                lifecycleOwner,
                startOnFront,
                imageCapture,
                previewView,
                boundCamera,
                onBindFailed
            ), ActivityCompat.getMainExecutor(context)
        )
        // Cancelling with interruption stops a pending provider lookup when the effect leaves
        // composition. A future that has already completed is not affected.
        return disposableEffectScope.onDispose {
            providerFuture.cancel(true)
        }
    }
}
