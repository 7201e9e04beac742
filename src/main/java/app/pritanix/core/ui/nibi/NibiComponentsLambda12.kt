/*
 * Stores the modifier, shape and two flag words of a NibiSkeleton call, and repeats that call when
 * invoked with a composer as the first argument; the second argument is ignored.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier

/**
 * Restarts [NibiSkeleton] with the captured arguments.
 */
internal class NibiComponentsLambda12(
    private val modifier: Modifier,
    private val shape: RoundedCornerShape,
    private val changed: Int,
    private val changed1: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val modifier: Modifier = modifier
        val shape: RoundedCornerShape = shape
        val `$composer`: GapComposer = p1 as GapComposer
        // Only the first flag word gets bit 0 and goes through updateChangedFlags; changed1 is
        // forwarded unchanged.
        val `$changed`: Int = Updater.updateChangedFlags(changed or 1)
        NibiSkeleton(
            modifier = modifier,
            shape = shape,
            composer = `$composer`,
            changed = `$changed`,
            changed1 = changed1,
        )
        return Unit
    }
}
