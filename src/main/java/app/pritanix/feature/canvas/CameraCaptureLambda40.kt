/*
 * When invoked, copies the zoom value and flash flag into a ViewfinderControls. It then installs a
 * new ViewfinderZoomTo built from the captured camera states, the int state and the lens list.
 */
package app.pritanix.feature.canvas

import androidx.camera.camera2.adapter.ZoomValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import kotlin.Unit
import kotlin.jvm.functions.Function0

class CameraCaptureLambda40(
    val controls: ViewfinderControls,
    val zoom: ZoomValue?,
    val flashOn: Boolean,
    val lenses: List<*>,
    val cameraInfo: MutableState<*>,
    val fraction: ParcelableSnapshotMutableIntState,
    val cameraControl: MutableState<*>,
    val capability: MutableState<*>
) : Function0<Unit> {
    override fun invoke() {
        controls.zoom = zoom
        controls.flashUnit = flashOn
        // A fresh ViewfinderZoomTo is created on each invoke, replacing any earlier one held by
        // controls.
        controls.zoomTo = ViewfinderZoomTo(cameraInfo, cameraControl, capability, fraction, lenses)
    }
}
