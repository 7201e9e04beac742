package app.pritanix.domain.drawing

/**
 * The ordered tool ids shown in the wheel; the first [activeCount] of them are active.
 */
data class ToolWheelSelection(
    val order: List<String>,
    val activeCount: Int,
) {
    /**
     * Null whenever placed finds no arrangement; otherwise its order and count are wrapped.
     */
    fun moved(id: String, toIndex: Int, active: Boolean): ToolWheelSelection? =
        placed(order, activeCount, id, toIndex, active)?.let { (newOrder, newActiveCount) ->
            ToolWheelSelection(newOrder, newActiveCount)
        }

    /** Drops presets that are no longer available and activates newly available ids. */
    fun offering(available: List<String>): ToolWheelSelection {
        // Non-preset ids always stay; a preset stays only while it is still available.
        val retained = order.filter { !it.startsWith(preset) || it in available }
        val activeIds = order.take(activeCount).filter { it in retained }
        // Any available id not yet listed is added as active; toSet drops duplicates.
        val added = available.toSet().filter { it !in order }
        val active = activeIds + added
        val inactive = retained.filterNot { it in activeIds }
        return ToolWheelSelection(active + inactive, activeIds.size + added.size)
    }

    /** Keeps only the ids matching [keep], recounting the active ones. */
    fun only(keep: (String) -> Boolean): ToolWheelSelection {
        val newOrder = order.filter(keep)
        return ToolWheelSelection(newOrder, order.take(activeCount).count(keep))
    }

    companion object {
        private const val preset = "preset:"

        val defaultIds: List<String> =
            Brushes.offered.map { "brush:${it.name}" } + listOf("write", "image", "sticker", "shape")

        val Default = ToolWheelSelection(defaultIds, defaultIds.size)

        /**
         * Rebuilds a selection from stored ids, falling back to [Default] when none of them
         * is a default tool. Default tools missing from [ids] are added as active.
         */
        fun arranged(ids: List<String>, displayCount: Int?): ToolWheelSelection {
            val owned = ids.filter { it in defaultIds || it.startsWith(preset) }.distinct()
            if (owned.isEmpty() || owned.none { it in defaultIds }) return Default
            // A null displayCount makes every stored id active; negative counts clamp to zero.
            val active = (ids.take(displayCount?.coerceAtLeast(0) ?: ids.size))
                .filter { it in owned }.toSet().ifEmpty { setOf(defaultIds.first()) }
            val offeredOrder =
                owned.filter { it in active } + active.filter { it !in owned } +
                    defaultIds.filter { it !in owned && it !in active }
            val presetOrder = owned.filterNot { it in active }
            return ToolWheelSelection(
                offeredOrder + presetOrder,
                active.size + defaultIds.count { it !in owned && it !in active },
            )
        }
    }
}

/**
 * Moves [item] within [list], whose first [start] entries form the leading region.
 *
 * When [forward], [item] lands at [targetVisible] clamped into the leading region, which
 * grows by one; otherwise it lands at [targetVisible] clamped into the rest of the list,
 * and the leading region must keep at least one entry.
 *
 * @return the reordered list together with the leading region's new size, or `null` when
 * [item] is absent or the move would empty the leading region.
 */
fun placed(list: List<String>, start: Int, item: String, targetVisible: Int, forward: Boolean): Pair<List<String>, Int>? {
    // Only the first occurrence of a duplicated item is moved.
    val index = list.indexOf(item)
    if (index < 0) return null
    val reordered = list.toMutableList()
    reordered.removeAt(index)
    // The region's end, counted in the list without [item].
    val destination = start.coerceIn(0, list.size) - if (index < start) 1 else 0
    if (!forward && destination < 1) return null
    reordered.add(
        if (forward) targetVisible.coerceIn(0, destination)
        else targetVisible.coerceIn(destination, reordered.size),
        item,
    )
    return reordered to if (forward) destination + 1 else destination
}
