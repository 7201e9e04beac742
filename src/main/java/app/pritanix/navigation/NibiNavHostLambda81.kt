/*
 * Both classIds run the same body. p1 is the slot, p2 the Composer and p3 the changed bitmask, and
 * the chooser is drawn through NibiLinks with [controller].
 */
package app.pritanix.navigation

import androidx.navigation.NavHostController
import app.pritanix.feature.conversations.NewNoteChooserSlot

/** Composable content that shows the centred new-note chooser for a slot. */
class NibiNavHostLambda81(private val controller: NavHostController, private val classId: Byte) :
    Function3<Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) = when (classId.toInt()) {
        0 -> run {
            p1 as NewNoteChooserSlot
            p2 as androidx.compose.runtime.Composer
            var changed = p3 as Int
            // If bits 1–2 hold no state yet, the code asks the Composer whether the slot changed,
            // using changedInstance when bit 3 is set and changed otherwise. It records the answer
            // as 0b0100 (changed) or 0b0010 (same).
            if ((changed and 0b0110) == 0) changed = changed or
                (if ((changed and 0b1000) == 0) p2.changed(p1)
                else p2.changedInstance(p1)).let { if (it) 0b0100 else 0b0010 }
            // The body runs unless changed masked with 0b10011 equals 0b10010. For example,
            // 0b10010 skips, while 0b00010 and 0b10011 both run. Bit 0 is passed as the force
            // flag.
            if (p2.shouldExecute((changed and 0b10011) != 0b10010, changed and 1))
                // Only bits 1–3, the slot's own state, are forwarded.
                NibiLinks.CentredNewNoteChooser(p1, controller, p2, changed and 0b1110)
            else p2.skipToGroupEnd()
        }

        else -> run {
            p1 as NewNoteChooserSlot
            p2 as androidx.compose.runtime.Composer
            var changed = p3 as Int
            if ((changed and 0b0110) == 0) changed = changed or
                (if ((changed and 0b1000) == 0) p2.changed(p1)
                else p2.changedInstance(p1)).let { if (it) 0b0100 else 0b0010 }
            if (p2.shouldExecute((changed and 0b10011) != 0b10010, changed and 1))
                NibiLinks.CentredNewNoteChooser(p1, controller, p2, changed and 0b1110)
            else p2.skipToGroupEnd()
        }
    }
}
