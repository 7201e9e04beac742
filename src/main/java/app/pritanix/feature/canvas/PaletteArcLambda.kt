/*
 * Stores all inputs of a PaletteArc call: the shown palette, the mark-to-colour points, the arc
 * geometry and radius, the current selection and the callbacks for select, change, open and
 * dismiss. It re-issues that call whenever it is invoked with a composer.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.Color

@Suppress("unused")
class PaletteArcLambda(
    val palette: ShownPalette,val onDismiss: () -> Unit,val points: ArrayList<kotlin.Pair<ColourMark, Color?>>,
    val radius: Float,val geometry: ArcGeometry,val selectedColour: Int?,
    val onSelect: (Int?) -> Unit,val options: List<app.pritanix.core.designsystem.theme.AppColorScheme>,
    val onChange: (Boolean) -> Unit,val enabled: Boolean,val onOpen: () -> Unit,val `$changed`: Int,
    `$flags`: Int
) : (GapComposer, Int) -> Unit{
    /**
     * Narrowed to Short and widened back in invoke, so only the low 16 bits survive, and 0x8000
     * would come back as a negative Int.
     */
    val `$flags`: Short = `$flags`.toShort()

    /**
     * A selectedColour of null is forwarded as-is. The points list and options are passed through
     * by reference, unchanged.
     */
    override fun invoke(
        p0: GapComposer,
        p1: Int,
    ): Unit = PaletteArc(palette = palette, onDismiss = onDismiss, points = points, radius = radius,
    geometry = geometry, selectedColour = selectedColour, onSelect = onSelect, options = options,
    onChange = onChange, enabled = enabled, onOpen = onOpen, composer = p0,
    changed = Updater.updateChangedFlags(`$changed` or 0x1), flags = `$flags`.toInt())
}
