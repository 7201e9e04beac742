/*
 * Models the camera screen as one state: unavailable, viewfinder, review of a path, or capturing.
 */
package app.pritanix.feature.canvas

sealed interface CameraStep {
    data object Unavailable : CameraStep

    data class Viewfinder(
        val message: Int?,
    ) : CameraStep

    data class Review(
        val path: String,
        val message: Int?,
    ) : CameraStep

    data object Capturing : CameraStep
}
