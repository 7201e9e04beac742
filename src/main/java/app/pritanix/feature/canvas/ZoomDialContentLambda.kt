/*
 * Stores one ZoomDial call's arguments so the call can run later as composable content, forwarding
 * them unchanged with the caller's composer.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class ZoomDialContentLambda(
    private val layout: FanPanelLayout,
    private val dialX: Float,
    private val dialY: Float,
    private val dialRadius: Float,
    private val valueFrom: Float,
    private val valueTo: Float,
    private val modifier: Modifier,
    private val changed: Int,
) : (Composer, Int) -> Unit {
    /**
     * The Int argument is ignored; the stored flags get their lowest bit set before
     * updateChangedFlags.
     */
    override fun invoke(composer: Composer, ignored: Int) = ZoomDial(
        layout,
        dialX,
        dialY,
        dialRadius,
        valueFrom,
        valueTo,
        modifier,
        composer,
        updateChangedFlags(changed or 1),
    )
}
