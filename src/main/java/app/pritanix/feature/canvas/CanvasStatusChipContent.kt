/*
 * Replays a StatusChip call with a label, string pairs and an active flag, using the changed and
 * default masks stored at construction rather than the ones passed to invoke.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import kotlin.Pair

private class CanvasStatusChipContent(
    private val label: String,
    private val pairs: Array<Pair<String, String>>,
    private val isActive: Boolean,
    private val flagLow: Short,
    private val flagHigh: Byte,
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Повторный вызов с сохранёнными флагами $changed (flagLow) и $default (flagHigh).
        val updateChangedFlags = updateChangedFlags(flagLow.toInt() or 1)
        // flagLow is widened and gets its lowest bit set, so a stored 6 becomes 7; flagHigh is
        // only widened to Int.
        CutAlign.StatusChip(label, pairs, isActive, composer, updateChangedFlags, flagHigh.toInt())
    }
}
