package app.pritanix.domain.drawing

/**
 * Parameters of the sparkle effect. [flakeSize] is fixed at 0.3; every other value
 * is a share in 0..1.
 */
data class SparkleSpec(
    val flakeSize: Float = 0.3f,
    val shadow: Float = 0.35f,
    val whiteness: Float = 0.5f,
    val baseAlpha: Float = 0.6f,
    val glint: Float = 0.3f,
    /** How densely flakes are scattered, as a share. */
    val density: Float = 0.5f,
    /** The smallest flake, as a share of the stamp. */
    val minSize: Float = 1f,
    /** How far flakes reach past the stroke, as a share of its width. */
    val reach: Float = 0f,
    /** How strongly flakes flicker, as a share. */
    val flicker: Float = 0f,
    /** How much flakes stretch along the stroke. */
    val elongation: Float = 1f,
) {
    /**
     * NaN fails every range check, so it is rejected too; flakeSize is never checked.
     */
    init {
        // Shares are fractions.
        require(shadow in 0f..1f && whiteness in 0f..1f && baseAlpha in 0f..1f && glint in 0f..1f) {
            "Shares are fractions."
        }
    }
}
