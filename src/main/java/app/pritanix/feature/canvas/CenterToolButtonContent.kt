/*
 * Holds every argument of one CenterToolButton call and replays that call with whatever Composer
 * it is invoked with. The changed and default masks are stored as given and are adjusted again on
 * each replay, so a stored instance can be run more than once.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

internal class CenterToolButtonContent(
    private val icon: ImageVector,
    private val tint: Int?,
    private val label: String,
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val radius: Dp,
    private val onLongPress: () -> Unit,
    private val onSelected: (Boolean) -> Unit,
    private val onReset: () -> Unit,
    private val content: @Composable ColumnScope.() -> Unit,
    private val changed: Int,
    private val changedDefault: Int,
    private val defaultMask: Int,
) : (Composer, Int) -> Unit {
    override operator fun invoke(composer: Composer, unusedFlags: Int) {
        // The incoming Int is ignored. The stored changed mask gets its lowest bit set before both
        // masks pass through updateChangedFlags, while defaultMask is forwarded unchanged.
        CenterToolButton(icon, tint, label, enabled, onClick, modifier, radius, onLongPress, onSelected, onReset, content, composer, updateChangedFlags(changed or 0b001), updateChangedFlags(changedDefault), defaultMask)
    }
}
