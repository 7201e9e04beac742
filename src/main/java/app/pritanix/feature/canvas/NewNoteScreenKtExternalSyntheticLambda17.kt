/*
 * Toggles the picker flags on the shared NewNoteChoice without taking any argument. Branch 0
 * closes and branch 1 opens the colour picker, branch 2 closes and branch 3 opens the style
 * picker, and any other classId closes the style picker.
 */
package app.pritanix.feature.canvas

// Opens or closes the colour and style pickers, selected by classId.
class NewNoteScreenKtExternalSyntheticLambda17(val choice: NewNoteChoice, val classId: Byte) : Function0<Any?> {

    override fun invoke(): Any? {
        val unit = Unit
        when (classId.toInt()) {
            0 -> {
                choice.pickingColour = false
                return unit
            }
            1 -> {
                choice.pickingColour = true
                return unit
            }
            2 -> {
                choice.pickingStyle = false
                return unit
            }
            3 -> {
                choice.pickingStyle = true
                return unit
            }
            else -> {
                choice.pickingStyle = false
                return unit
            }
        }
    }
}
