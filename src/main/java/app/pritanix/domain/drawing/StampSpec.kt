/*
 * Describes a procedural stamp brush whose constructor checks every numeric setting except
 * angleDegrees, throwing IllegalArgumentException on the first out-of-range one.
 */
package app.pritanix.domain.drawing

/** How a brush lays down stamps along a stroke. */
sealed interface StampSpec {
    data class Procedural(
        @JvmField val spacing: Float,
        @JvmField val flow: Float,
        @JvmField val tip: StampTip = StampTip.ROUND,
        @JvmField val hardness: Float = 1f,
        @JvmField val roundness: Float = 1f,
        @JvmField val angleDegrees: Float = 0f,
        @JvmField val followsStroke: Boolean = true,
        @JvmField val scatter: Float = 0f,
        @JvmField val angleJitterDegrees: Float = 0f,
        @JvmField val sizeJitter: Float = 0f,
        @JvmField val flowJitter: Float = 0f,
    ) : StampSpec {
        init {
            require(spacing > 0f) { "Stamps must advance along the path." }
            // The ranges are inclusive, so 0 and 1 both pass, and NaN fails.
            require(flow in 0f..1f && hardness in 0f..1f) { "Flow and hardness are fractions." }
            // Roundness 1 passes and 0 fails, while 0.5 passes.
            require(roundness > 0f && roundness <= 1f) { "Roundness is a fraction above zero." }
            require(sizeJitter in 0f..1f && flowJitter in 0f..1f) { "Jitters are fractions." }
            // Scatter and angle jitter have no upper bound; angleDegrees itself is never checked.
            require(scatter >= 0f && angleJitterDegrees >= 0f) { "Jitters are not negative." }
        }
    }
}
