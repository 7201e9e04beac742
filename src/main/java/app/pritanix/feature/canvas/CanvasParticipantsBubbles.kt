/*
 * Holds a participant list, a modifier and a map of tail offsets keyed by string, and when invoked
 * renders them through ParticipantsBubbles in the supplied composer.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset

private class CanvasParticipantsBubblesContent(
    private val items: List<ParticipantDraft>,
    private val modifier: Modifier,
    private val tailOf: Map<String, Offset>,
    private val classId: Byte,
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Every classId value leads to the same ParticipantsBubbles call with the same arguments
        // and updateChangedFlags(1).
        when (classId.toInt()) {
            0 -> CutAlign.ParticipantsBubbles(items, modifier, tailOf, composer, updateChangedFlags(1))
            else -> CutAlign.ParticipantsBubbles(items, modifier, tailOf, composer, updateChangedFlags(1))
        }
    }
}
