/*
 * Acts as a one-argument function that maps a list index to a content type, which is null in every
 * case. The index is cast to Number and truncated to Int, the element at that position is read,
 * and null is returned, identically in each classId branch.
 */
package app.pritanix.settings

/**
 * Content type lookup for lazy list items: reads the item at the index and yields no content type.
 */
class AdminScreenKtPeopleTabItemsDefault3(
    val items: List<*>,
    val classId: Byte,
) : (Any?) -> Any? {
    /**
     * A non-Number argument throws ClassCastException, and a fractional one is truncated by toInt,
     * so 2.9 reads index 2.
     */
    override fun invoke(p1: Any?): Any? = when (classId.toInt()) {
        0 -> {
            val index = (p1 as Number).toInt()
            // The element's value is not kept, but the read still throws IndexOutOfBoundsException
            // for an index outside the list, such as 3 on a three-item list.
            items[index]
            null
        }

        1 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        2 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        3 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        4 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        5 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        6 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        7 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        8 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        9 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        10 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        11 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        12 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        13 -> {
            val index = (p1 as Number).toInt()
            items[index]
            null
        }

        else -> {
            // Any classId outside 0 through 13, including negative bytes, lands here with the same
            // result.
            val index = (p1 as Number).toInt()
            items[index]
            null
        }
    }
}
