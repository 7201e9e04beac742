package app.pritanix.settings

/**
 * Key lookup for lazy list items: maps an index to the key of the item at that index.
 */
class AdminScreenKtPeopleTabItemsDefault2(
    val classId: Byte,
    val items: List<*>,
    val key: Function1<Any?, Any?>,
) : (Any?) -> Any? {
    /**
     * Every classId branch does the same work, so the result depends only on the index and key.
     */
    override fun invoke(p1: Any?): Any? = when (classId.toInt()) {
        0 -> {
            // p1 must be a Number; toInt truncates, so 2.9 reads item 2.
            val index = (p1 as Number).toInt()
            val item = items[index]
            key(item)
        }

        1 -> {
            val index = (p1 as Number).toInt()
            val item = items[index]
            key(item)
        }

        else -> {
            val index = (p1 as Number).toInt()
            val item = items[index]
            key(item)
        }
    }
}
