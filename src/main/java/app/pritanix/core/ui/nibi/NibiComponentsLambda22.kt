/*
 * Repeats a NibiBackButton call with its stored click handler, modifier and enabled state, using
 * the composer from the first argument.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

/**
 * Restarts [NibiBackButton] with the captured arguments.
 */
internal class NibiComponentsLambda22(
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val changed: Int,
    private val changed1: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val onClick: () -> Unit = onClick
        val modifier: Modifier = modifier
        val enabled: Boolean = enabled
        val `$composer`: GapComposer = p1 as GapComposer
        // The first flag word has bit 0 set and goes through Updater.updateChangedFlags; changed1
        // is passed on unchanged, e.g. stored 0 becomes 1 before the update.
        val `$changed`: Int = Updater.updateChangedFlags(changed or 1)
        NibiBackButton(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            composer = `$composer`,
            changed = `$changed`,
            changed1 = changed1,
        )
        return Unit
    }
}
