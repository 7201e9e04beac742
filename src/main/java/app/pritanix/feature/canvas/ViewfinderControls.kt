package app.pritanix.feature.canvas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The viewfinder's flash and zoom state. */
class ViewfinderControls {
    /**
     * Compose state, so readers recompose when flash or zoom changes.
     */
    var flashUnit: Boolean by mutableStateOf(false)

    /** The live zoom ratio, `null` while unknown. */
    var zoom: Float? by mutableStateOf(null)

    /** Drives the camera's zoom to the given ratio. */
    var zoomTo: (Float) -> Unit = {}
}
