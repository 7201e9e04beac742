/*
 * A BoxScope body that draws a zero-width NoBorderMark only when showBorder is true, and otherwise
 * emits an empty group.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.unit.Dp

@Suppress("unused")
class NoBorderMarkLambda(
    val showBorder: Boolean
) : (BoxScope, GapComposer, Int) -> Unit{

    override fun invoke(
        p0: BoxScope,
        p1: GapComposer,
        p2: Int,
    ) {
        // Runs the body only when recomposition is needed
        if (p1.shouldExecute(p2 and 0x11 != 0x10, (p2 and 0x1))) {
            // Each branch opens a replace group with its own key, so toggling showBorder replaces
            // the group's contents rather than reusing slots across branches. The end call below
            // closes whichever group was opened.
            if (showBorder) {
                p1.startReplaceGroup(-1020363515)
                NoBorderMark(Dp(0f), p1, 0, 0x1)

            } else {
                p1.startReplaceGroup(-1628862389)
            }
            p1.end(false)
        } else p1.skipToGroupEnd()
    }
}
