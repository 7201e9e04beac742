package app.pritanix.domain.drawing

/**
 * A brush's settings: its tool, version, paint, width, opacity and cap,
 * with an optional stamp layer and the effects drawn with it.
 *
 * @property stamp null draws a plain line.
 * @property dynamics shapes the stamps; must be [DynamicsSpec.NONE] for a
 *   brush without a stamp.
 */
data class BrushSpec(
    val tool: Tool,
    val version: Int,
    val name: String,
    val paint: BrushPaint,
    val defaultWidth: Float,
    val widthFactor: Float,
    val opacity: Float,
    val cap: BrushCap,
    val stamp: StampSpec.Procedural? = null,
    val dynamics: DynamicsSpec = DynamicsSpec.NONE,
    val smoothing: Smoothing? = null,
    /** A fraction between 0 and 1. */
    val defaultOpacity: Float = 1f,
    /** Drawn with stamps; requires [stamp]. */
    val grain: GrainSpec? = null,
    /** Drawn with stamps; requires [stamp]. */
    val core: CoreSpec? = null,
    /** The positive length over which the hue turns; requires [stamp]. Null = no turning hue. */
    val hueCycle: Float? = null,
    /** Drawn with stamps; requires [stamp]. */
    val wetEdge: WetEdgeSpec? = null,
    /** Flakes drawn with stamps; requires [stamp]. */
    val sparkle: SparkleSpec? = null,
) {
    /**
     * These checks also run for copy(), so a changed spec cannot slip past them.
     */
    init {
        require(version >= 1) { "Brush versions start at 1." }
        require(widthFactor > 0f) { "A brush must draw at a positive width." }
        // Both opacity checks include the ends, so 0 and 1 are accepted.
        require(opacity in 0f..1f) { "Opacity is a fraction." }
        require(defaultOpacity in 0f..1f) { "Opacity is a fraction." }
        require(stamp != null || dynamics == DynamicsSpec.NONE) {
            "Dynamics shape stamps; a plain line has none to shape."
        }
        // A stampless brush must leave every stamp-drawn effect unset; any one set effect fails.
        require(stamp != null || (grain == null && core == null && hueCycle == null && wetEdge == null && sparkle == null)) {
            "Grain, a core, a turning hue, a wet edge and flakes are drawn with stamps."
        }
        // Null passes; a zero or negative length fails, leaving the hue no distance to turn over.
        require(hueCycle == null || hueCycle > 0f) { "A hue turns over a positive length." }
    }
}
