/*
 * Holds the arguments of one CameraRows call so that call can run later as composable content,
 * passing the stored values through unchanged along with the caller's composer.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import app.pritanix.domain.photo.CameraFilter

internal class CameraRowsContentLambda(
    private val layout: FanPanelLayout,
    private val controls: ViewfinderControls,
    private val filter: CameraFilter,
    private val index: Int,
    private val on: Boolean,
    private val zoomOn: Boolean,
    private val onPick: (CameraFilter) -> Unit,
    private val onChoose: (CameraFilter) -> Unit,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    /**
     * The Int argument is ignored; the stored changed flags, with their lowest bit set, pass
     * through updateChangedFlags before reaching CameraRows.
     */
    override fun invoke(composer: Composer, ignored: Int) = CameraRows(
        layout,
        controls,
        filter,
        index,
        on,
        zoomOn,
        onPick,
        onChoose,
        composer,
        updateChangedFlags(changed or 1),
    )
}
