/*
 * Stand-in for CameraX's ProcessCameraProvider (camera-lifecycle 1.6.1): CameraX cannot open a camera under
 * Robolectric. The calls the app makes keep the library's form (getInstance, hasCamera, bindToLifecycle, unbind,
 * unbindAll) over the lenses of the stand-in phone (app.pritanix.stubs.camera.LocalCamera): binding gives a
 * LocalCameraDevice, a bound ImageCapture (stand-in too) shoots that phone's picture and a bound ImageAnalysis
 * (CameraX's own) is given a frame of it. Preview is CameraX's own, bound but given no frames. Bindings end with
 * unbind/unbindAll or when the lifecycle owner is destroyed.
 */
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.UseCase
import androidx.camera.core.impl.utils.futures.Futures
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.pritanix.stubs.camera.LocalCamera
import app.pritanix.stubs.camera.LocalCameraDevice
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val bound = mutableSetOf<UseCase>()

    fun hasCamera(cameraSelector: CameraSelector): Boolean =
        cameraSelector.lensFacing.let { it == null || it in LocalCamera.lenses }

    /** As CameraX: a selector no lens answers throws IllegalArgumentException. */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?): Camera {
        val facing = cameraSelector.lensFacing ?: LocalCamera.lenses.firstOrNull()
        require(facing != null && facing in LocalCamera.lenses) { "Provided camera selector unable to resolve a camera for the given use case" }
        val camera = LocalCameraDevice(facing)
        for (useCase in useCases.filterNotNull()) {
            (useCase as? ImageCapture)?.attach(camera)
            (useCase as? ImageAnalysis)?.let(LocalCamera::feed)
            bound += useCase
        }
        lifecycleOwner.lifecycle.addObserver(
            LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) unbind(*useCases) },
        )
        return camera
    }

    fun isBound(useCase: UseCase): Boolean = useCase in bound

    fun unbind(vararg useCases: UseCase?) {
        for (useCase in useCases.filterNotNull()) {
            (useCase as? ImageCapture)?.attach(null)
            bound -= useCase
        }
    }

    fun unbindAll() = unbind(*bound.toTypedArray())

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
    }
}
