/*
 * Runs once the camera provider future completes and does the binding itself. It builds a Preview
 * feeding the PreviewView and reports whether both front and back cameras exist. It then clears
 * earlier use cases and binds preview plus image capture to the lifecycle, storing the bound
 * camera in shared state. Any failure along the way ends in onBindFailed instead of an exception.
 */
package app.pritanix.feature.canvas

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.impl.utils.futures.ChainingListenableFuture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class CameraCaptureLambda46(
    disposableEffectScope: DisposableEffectScope,
    val providerFuture: ChainingListenableFuture<*, *>,
    val onFrontCapable: Function1<Boolean, Unit>,
    val lifecycleOwner: LifecycleOwner,
    val startOnFront: Boolean,
    val imageCapture: ImageCapture,
    val previewView: PreviewView,
    val boundCamera: MutableState<Any?>,
    val onBindFailed: Function0<Unit>
) : Runnable {
    override fun run() {
        // Binding can fail; this runs on the main executor, so the failure is absorbed
        // and reported through onBindFailed.
        runCatching {
            // The future has already completed when this runs, so get returns without waiting. A
            // failed lookup throws here and goes to onBindFailed.
            val provider = providerFuture.get() as ProcessCameraProvider
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(previewView.surfaceProvider)
            }
            val back = CameraSelector.DEFAULT_BACK_CAMERA
            val front = CameraSelector.DEFAULT_FRONT_CAMERA
            // Report whether both directions exist (a failing query counts as no),
            // then unbind before binding anew.
            val hasBoth = runCatching {
                provider.hasCamera(back) && provider.hasCamera(front)
            }.getOrDefault(false)
            onFrontCapable(hasBoth)
            provider.unbindAll()
            // Front is chosen only when requested and available. With startOnFront true but no
            // front camera, the back camera is bound.
            val selector = if (startOnFront && hasBoth) front else back
            // Publishing the bound camera lets other state readers reach its controls. On failure,
            // the previous value stays.
            boundCamera.value = provider.bindToLifecycle(lifecycleOwner, selector, preview, imageCapture)
            Unit
        }
            .onFailure { onBindFailed() }
    }
}
