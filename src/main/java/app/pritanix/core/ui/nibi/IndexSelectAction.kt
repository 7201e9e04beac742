package app.pritanix.core.ui.nibi

/**
 * Selection action with a secondary branch, capturing the index and two branch callbacks.
 *
 * @property list the collection whose emptiness selects the branch taken when invoked.
 * @property onNotEmpty branch invoked with [index] when [list] is not empty.
 * @property index the index passed to the selected branch.
 * @property onEmpty branch invoked with [index] when [list] is empty.
 */
class IndexSelectAction(
    private val list: List<*>,
    private val onNotEmpty: (Int) -> Unit,
    private val index: Int,
    private val onEmpty: (Int) -> Unit,
) : () -> Unit {
    /**
     * Emptiness is checked on each call, not at construction. The same index goes to either
     * branch, so onEmpty receives an index with no matching element.
     */
    override fun invoke() =
        (if (list.isEmpty()) onEmpty else onNotEmpty)(index)
}
