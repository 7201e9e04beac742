/*
 * For an IndexedValue holding a tile id, case 0 tells whether choices has no spot for it; any
 * other id returns a single sort number for its spot, or null.
 */
package app.pritanix.domain.home

import kotlin.collections.IndexedValue

private class HomeLayoutSpotFilter(private val choices: HomeLayoutChoices, private val classId: Byte) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? = when (this.classId) {
        0.toByte() -> !choices.spots.containsKey(((p0 as IndexedValue<*>).value as String))
        else -> choices.spots[((p0 as IndexedValue<*>).value as String)]?.run { page * 10_000 + row * 100 + column }
    }
}
