/*
 * Observes PreviewView stream-state changes and reapplies the captured filter to the preview with
 * the stored parameter each time, whatever the new state is.
 */
package app.pritanix.feature.canvas

import androidx.camera.view.PreviewView
import androidx.lifecycle.Observer
import app.pritanix.domain.photo.CameraFilter

class CameraCaptureLambda45(
    val filter: CameraFilter,
    val previewView: PreviewView,
    val filterParam: Int
) : Observer<PreviewView.StreamState> {
    override fun onChanged(value: PreviewView.StreamState) {
        CutAlign.`Viewfinder$lambda$119$lambda$118$apply`(filter, previewView, filterParam)
    }
}
