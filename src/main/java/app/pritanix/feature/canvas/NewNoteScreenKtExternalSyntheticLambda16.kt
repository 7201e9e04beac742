/*
 * Writes a picked value into the shared NewNoteChoice and closes the picker it came from. Branch 0
 * stores an Int paper and clears pickingColour, and every other branch stores a String style and
 * clears pickingStyle.
 */
package app.pritanix.feature.canvas

// Paper and style selection callbacks, selected by classId.
class NewNoteScreenKtExternalSyntheticLambda16(val choice: NewNoteChoice, val classId: Byte) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val unit = Unit
        when (classId.toInt()) {
            0 -> {
                // An argument that is not an Int fails this cast with ClassCastException.
                val paper = p1 as Int
                choice.paper = paper
                choice.pickingColour = false
                return unit
            }
            1 -> {
                val style = p1 as String
                choice.style = style
                choice.pickingStyle = false
                return unit
            }
            else -> {
                val style = p1 as String
                choice.style = style
                choice.pickingStyle = false
                return unit
            }
        }
    }
}
