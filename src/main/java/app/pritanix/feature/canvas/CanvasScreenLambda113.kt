/*
 * Renders one of four composables that take two strings, chosen by classId, using the composer
 * from the first argument. Only branch 1 reads the second argument as change flags. The secondary
 * constructor fixes classId at 1. The changed parameter is never stored.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import app.pritanix.feature.invitations.Note
import app.pritanix.feature.live.StrokeCodec
import kotlinx.coroutines.intrinsics.invokeComposable

class CanvasScreenLambda113(
    private val label: String,
    private val detail: String,
    changed: Int,
    // Selects which of the merged lambda bodies this instance runs.
    private val classId: Byte,
) : Function2<Any?, Any?, Any?> {

    constructor(label: String, detail: String) : this(label, detail, 0, 1)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        val flags = p2 as Int
        when (classId.toInt()) {
            0 -> CutAlign.ParticipantAvatar(label, detail, composer, Updater.updateChangedFlags(1))
            1 -> {
                // The low two bits of flags set the second argument: for flags 2 it is false, and
                // for 0, 1 or 3 it is true. When shouldExecute returns false, the group is skipped
                // to its end.
                if (composer.shouldExecute(flags and 1, (flags and 3) != 2)) {
                    invokeComposable(label, detail, composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> Note(label, detail, composer, Updater.updateChangedFlags(1))
            else -> StrokeCodec.Field(label, detail, composer, Updater.updateChangedFlags(7))
        }
        return Unit
    }
}
