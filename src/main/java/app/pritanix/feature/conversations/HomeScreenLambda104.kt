/*
 * Calls SwipeLabel again with the captured box scope, label, action and changed flags, so the
 * label can be recomposed with the composer it is handed.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import kotlin.Unit

class HomeScreenLambda104(
    val scope: androidx.compose.foundation.layout.BoxScope,
    val label: kotlin.Int,
    val action: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val changed: kotlin.Int,
) : kotlin.jvm.functions.Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Only p1, the composer, is used; p2 is ignored.
        val composer = p1 as GapComposer
        SwipeLabel(
            this.scope,
            this.label,
            this.action,
            composer,
            Updater.updateChangedFlags(changed or 0x1),
        )
        return Unit
    }
}
