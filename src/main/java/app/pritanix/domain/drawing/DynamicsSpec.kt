package app.pritanix.domain.drawing

/**
 * How speed and pressure shape a stroke's size and flow.
 *
 * @property minTiltDegrees the pen tilt from which tilt starts to shape the stamps, or null.
 * @property hoverOpacity the opacity of the hover preview, or null for none.
 */
data class DynamicsSpec(
    @JvmField val minSize: Float = 1f,
    @JvmField val maxSize: Float = 1f,
    @JvmField val minFlow: Float = 1f,
    @JvmField val maxFlow: Float = 1f,
    @JvmField val fastSpeed: Float = 1.5f,
    @JvmField val speed: SpeedResponse = SpeedResponse.SLOW_IS_HEAVY,
    @JvmField val speedSettleMillis: Float = 90f,
    @JvmField val maxTaper: Float = 0.7f,
    @JvmField val minTiltDegrees: Float? = null,
    @JvmField val hoverOpacity: Float? = null,
) {
    init {
        // Comparisons with NaN are false, so a NaN size, flow or fast speed fails these checks.
        // maxTaper and speedSettleMillis are not checked.
        require(minSize > 0f && maxSize >= minSize) { "Sizes are positive and ordered." }
        require(minFlow in 0f..1f && maxFlow >= minFlow) { "Flows are ordered." }
        require(fastSpeed > 0f) { "A speed of zero is not fast." }
    }

    companion object {
        /** No dynamics: sizes and flows of 1, and no settle time or taper. */
        @JvmField
        val NONE = DynamicsSpec(speedSettleMillis = 0f, maxTaper = 0f)
    }
}
