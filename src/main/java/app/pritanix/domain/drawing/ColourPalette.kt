package app.pritanix.domain.drawing

/** A named row of colour slots (null when empty); the user can keep more than one and switch between them. */
data class ColourPalette(
    val id: String,
    val slots: List<Int?>,
    val builtIn: Boolean,
    val active: Boolean,
)

/**
 * Leaves at most one of the user's own (non-built-in) palettes active: every further own
 * active palette moves to just after the ones that stay active, ahead of the inactive ones.
 *
 * Returns the reordered palette ids together with the number that stay active, or `null`
 * when there is nothing to deactivate.
 */
fun ownActiveAtMost(palettes: List<ColourPalette>): Pair<List<String>, Int>? {
    val active = palettes.filter { it.active }
    // The first own active palette in list order stays active.
    val surplus = active.filter { !it.builtIn }.drop(1)
    if (surplus.isEmpty()) return null
    val kept = active - surplus.toSet()
    val reordered = kept + surplus + palettes.filter { !it.active }
    return reordered.map { it.id } to kept.size
}
