package app.pritanix.domain.drawing

/**
 * Parameters of the sparkle effect. [flakeSize] is fixed at 0.3; every other value
 * is a share in 0..1.
 */
data class SparkleSpec(
    val flakeSize: Float = 0.3f,
    val shadow: Float,
    val whiteness: Float,
    val baseAlpha: Float,
    val glint: Float,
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
