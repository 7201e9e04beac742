/*
 * Holds the arguments of one SideTools call so the same call can be repeated with a new composer.
 * invoke ignores its int argument and instead derives the flags from the stored changed value
 * through Updater.updateChangedFlags.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.unit.Dp

// Recomposes SideTools with the captured arguments; `or 1` forces the call.
internal class FanPanelSideToolsRecompose(
    private val leading: ComposableLambdaImpl,
    private val trailing: ((Composer, Int) -> Unit)?,
    private val overlay: ComposableLambdaImpl,
    private val gap: Dp,
    private val changed: Int,
) : Function2<GapComposer, Int, Unit> {
    override operator fun invoke(
        composer: GapComposer,
        unused: Int
    ) {
        SideTools(
            leading,
            trailing,
            overlay,
            gap,
            composer,
            Updater.updateChangedFlags(changed or 1),
        )
    }
}
