/*
 * Replays a NoBorderMark call with the captured width, using the composer it is given.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.unit.Dp

@Suppress("unused")
class NoBorderMarkWrapperLambda(
    val width: Dp,`$changed`: Int,`$changed1`: Int
) : (GapComposer, Int) -> Unit{
    /**
     * Any non-zero value becomes true and is passed to NoBorderMark as 1, so a value of 4 arrives
     * as 1.
     */
    val `$changed1`: Boolean = `$changed1`!=0

    override fun invoke(
        p0: GapComposer,
        p1: Int,
    ): Unit = NoBorderMark(width, p0, Updater.updateChangedFlags(1), if (`$changed1`) 1 else 0)
}
