/*
 * Returns the list size, the third element as an Int, or the list itself, chosen by classId.
 */
package app.pritanix.guide

class GuideCardLambda7(
    private val list: List<*>,
    private val classId: Byte,
) : () -> Any? {
    override fun invoke(): Any? = when (classId.toInt()) {
        0 -> list.size
        1 -> list[2] as Int
        else -> list
    }
}
