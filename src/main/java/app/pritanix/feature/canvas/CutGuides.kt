/*
 * Holds guide positions along x and along y, each empty by default.
 */
package app.pritanix.feature.canvas

internal data class CutGuides(
    val xs: List<Float> = emptyList(),
    val ys: List<Float> = emptyList()
)
