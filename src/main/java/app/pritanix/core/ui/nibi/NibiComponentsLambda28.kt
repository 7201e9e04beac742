/*
 * Repeats a NibiDangerButton call (label, click handler, modifier, enabled and loading flags) with
 * the composer taken from the first argument; the second argument is ignored.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

/**
 * Restarts [NibiDangerButton] with the captured arguments.
 */
internal class NibiComponentsLambda28(
    private val text: String,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val loading: Boolean,
    private val changed: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val text: String = text
        val onClick: () -> Unit = onClick
        val modifier: Modifier = modifier
        val enabled: Boolean = enabled
        val loading: Boolean = loading
        val `$composer`: GapComposer = p1 as GapComposer
        // NibiDangerButton takes a single flag word, which gets bit 0 set before
        // Updater.updateChangedFlags; for example, 0 becomes 1.
        val `$changed`: Int = Updater.updateChangedFlags(changed or 1)
        NibiDangerButton(
            text = text,
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            loading = loading,
            composer = `$composer`,
            changed = `$changed`,
        )
        return Unit
    }
}
