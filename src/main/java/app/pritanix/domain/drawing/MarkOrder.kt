package app.pritanix.domain.drawing

/**
 * The order in which a drawing's marks were first seen, as an ordinal per mark id.
 *
 * Immutable: every operation hands back a new order instead of changing this one. An id that is
 * absent has no ordinal and sorts as 0.
 */
data class MarkOrder(val ordinals: Map<Any, Long>) {

    /**
     * Stamps the marks in [marks] whose ids have no ordinal yet, after every mark that already has
     * one, in list order.
     *
     * Returns this order itself when every mark was already stamped.
     */
    fun observed(marks: ArrayList<Mark>): MarkOrder {
        val newcomers = marks.filterNotTo(ArrayList()) { it.id in ordinals }
        if (newcomers.isEmpty()) return this
        val next = ordinals.toMutableMap()
        // Ordinals start at 1, so unstamped ids, which sort as 0, come first. With 3 stamped ids,
        // newcomers get 4, 5 and so on.
        var counter = ordinals.size.toLong() + 1
        // If an id appears twice, only its first mark is stamped.
        for (mark in newcomers) if (mark.id !in next) next[mark.id] = counter++
        return MarkOrder(next)
    }

    /**
     * The marks a drawing is made of, in the order they were first seen, with the ones that were
     * never stamped before all of them.
     *
     * Returns the list unchanged when it has fewer than two marks.
     */
    fun sorted(marks: ArrayList<Mark>): List<Mark> {
        if (marks.size < 2) return marks
        // sortedBy is stable, so unstamped marks keep their list order.
        return marks.sortedBy { ordinals[it.id] ?: 0L }
    }
}
