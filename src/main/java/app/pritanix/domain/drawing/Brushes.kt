/*
 * Holds the built-in brush table. Each tool maps to an ordered list of BrushSpec versions, and
 * most later versions are made by copying an earlier one and changing a few fields. Callers get
 * either the newest spec through current or the spec for a stored version number through spec, and
 * both read versionsOf. Because later specs copy earlier vals, the order of declarations inside
 * the object matters.
 */
package app.pritanix.domain.drawing

object Brushes {

    /** The tools offered, in order. */
    val offered: List<Tool> = listOf(
        Tool.PEN, Tool.PENCIL, Tool.BRUSH, Tool.CALLIGRAPHY, Tool.AIRBRUSH,
        Tool.CRAYON, Tool.CHALK, Tool.NEON, Tool.RAINBOW, Tool.WATERCOLOUR,
        Tool.GLITTER, Tool.HIGHLIGHTER, Tool.FILL, Tool.ERASER,
    )

    /** A brush's current version. */
    fun current(tool: Tool): BrushSpec = versionsOf(tool).last()

    /**
     * The newest version of a brush that is not newer than [version].
     *
     * A stored version older than every known one falls back to the oldest known.
     */
    fun spec(tool: Tool, version: Int): BrushSpec =
        versionsOf(tool).lastOrNull { it.version <= version } ?: versionsOf(tool).first()

    /** Every version of a brush, oldest first. */
    fun versionsOf(tool: Tool): List<BrushSpec> = when (tool) {
        // Each list must stay non-empty and sorted oldest first, because current takes last() and
        // spec falls back to first(). For BRUSH, spec(BRUSH, 3) gives BRUSH_V3, spec(BRUSH, 7)
        // finds nothing newer than 4 and gives BRUSH_V4, and spec(BRUSH, 0) has no version at or
        // below 0 and returns BRUSH_V1. The when is an expression, so every Tool needs a branch.
        Tool.PEN -> listOf(PEN_V1)
        Tool.BRUSH -> listOf(BRUSH_V1, BRUSH_V2, BRUSH_V3, BRUSH_V4)
        Tool.HIGHLIGHTER -> listOf(HIGHLIGHTER_V1, HIGHLIGHTER_V2, HIGHLIGHTER_V3, HIGHLIGHTER_V4)

        Tool.FILL -> listOf(FILL_V1)
        Tool.ERASER -> listOf(ERASER_V1)
        Tool.PENCIL -> listOf(PENCIL_V1, PENCIL_V2)

        // MARKER has versions here but is absent from offered, so it still resolves for strokes
        // that name it while not being listed among the offered tools.
        Tool.MARKER -> listOf(MARKER_V1)
        Tool.AIRBRUSH -> listOf(AIRBRUSH_V1)
        Tool.CALLIGRAPHY -> listOf(CALLIGRAPHY_V1)
        Tool.CRAYON -> listOf(CRAYON_V1)
        Tool.NEON -> listOf(NEON_V1)
        Tool.CHALK -> listOf(CHALK_V1, CHALK_V2)
        Tool.RAINBOW -> listOf(RAINBOW_V1)
        Tool.WATERCOLOUR -> listOf(WATERCOLOUR_V1)
        Tool.GLITTER -> listOf(GLITTER_V1, GLITTER_V2, GLITTER_V3, GLITTER_V4, GLITTER_V5)
    }

    /**
     * Object properties initialise in textual order, so a spec built by copying another must be
     * declared below its source, or the source would still be null when read.
     */
    val PEN_V1 = BrushSpec(
        tool = Tool.PEN,
        version = 1,
        name = "Pen",
        paint = BrushPaint.LINE,
        defaultWidth = 0.009f,
        widthFactor = 1.0f,
        opacity = 1.0f,
        cap = BrushCap.ROUND,
        smoothing = Smoothing.LIGHT,
    )

    val BRUSH_V1  = BrushSpec(
        tool = Tool.BRUSH,
        version = 1,
        name = "Brush",
        paint = BrushPaint.LINE,
        defaultWidth = 0.012f,
        widthFactor = 1.0f,
        opacity = 1.0f,
        cap = BrushCap.ROUND,
        smoothing = Smoothing.LIGHT,
    )

    /**
     * Adds dynamics and a procedural stamp while keeping V1's width, opacity, cap and smoothing.
     */
    val BRUSH_V2 = BRUSH_V1.copy(
        version = 2,
        dynamics = DynamicsSpec(minSize = 0.45f, maxSize = 1.6f, maxFlow = 2.0f, speed = SpeedResponse.FAST_IS_HEAVY),
        stamp = StampSpec.Procedural(
            spacing = 0.08f,
            flow = 1.0f,
        ),
    )

    /**
     * The !! cannot fail because BRUSH_V2 sets dynamics just above. Only the tilt and hover values
     * are added, and the size, flow and speed values carry over from V2.
     */
    val BRUSH_V3 = BRUSH_V2.copy(
        version = 3,
        dynamics = BRUSH_V2.dynamics!!.copy(
            minTiltDegrees = 70.0f,
            hoverOpacity = 0.35f,
        ),
    )

    /**
     * A new DynamicsSpec replaces V3's instead of copying it, so minTiltDegrees and hoverOpacity
     * go back to DynamicsSpec's defaults, while the stamp is still inherited from V3.
     */
    val BRUSH_V4 = BRUSH_V3.copy(
        version = 4,
        dynamics = DynamicsSpec(
            minSize = 0.25f,
            maxSize = 2.0f,
            maxFlow = 1.5f,
            speed = SpeedResponse.SLOW_IS_HEAVY,
        ),
    )

    val HIGHLIGHTER_V1 = BrushSpec(
        tool = Tool.HIGHLIGHTER,
        version = 1,
        name = "Highlight",
        paint = BrushPaint.LINE,
        defaultWidth = 0.0245f,
        widthFactor = 3.0f,
        opacity = 0.35f,
        cap = BrushCap.SQUARE,
        smoothing = Smoothing.STRONG,
    )

    /**
     * Moves the 0.35 from opacity into defaultOpacity and sets opacity to 1.0. PENCIL_V2 makes the
     * same move with 0.9.
     */
    val HIGHLIGHTER_V2 = HIGHLIGHTER_V1.copy(
        version = 2,
        opacity = 1.0f,
        defaultOpacity = 0.35f,
    )

    /**
     * Adds a narrow stamp with roundness 0.34, turned 90 degrees.
     */
    val HIGHLIGHTER_V3 = HIGHLIGHTER_V2.copy(
        version = 3,
        stamp = StampSpec.Procedural(
            spacing = 0.05f,
            flow = 1.0f,
            roundness = 0.34f,
            angleDegrees = 90f,
        ),
    )

    /**
     * Copies V2 rather than V3, so V3's stamp is not carried over, and apart from its version
     * number it equals V2.
     */
    val HIGHLIGHTER_V4 = HIGHLIGHTER_V2.copy(
        version = 4,
    )

    /**
     * Passes no smoothing, so FILL gets BrushSpec's default smoothing, and its paint is
     * WHOLE_CANVAS instead of LINE.
     */
    val FILL_V1 = BrushSpec(
        tool = Tool.FILL,
        version = 1,
        name = "Fill",
        paint = BrushPaint.WHOLE_CANVAS,
        defaultWidth = 0.012f,
        widthFactor = 1.0f,
        opacity = 1.0f,
        cap = BrushCap.ROUND,
    )

    /**
     * Like FILL it passes no smoothing, and it uses BrushPaint.NOTHING.
     */
    val ERASER_V1    = BrushSpec(
        tool = Tool.ERASER,
        version = 1,
        name = "Erase",
        paint = BrushPaint.NOTHING,
        defaultWidth = 0.030f,
        widthFactor = 1.0f,
        opacity = 1.0f,
        cap = BrushCap.ROUND,
    )

    /**
     * Unlike PEN and BRUSH_V1, pencil has both a stamp and dynamics from its first version. The
     * jitter and scatter values vary each stamp.
     */
    val PENCIL_V1 = BrushSpec(
        tool = Tool.PENCIL,
        version = 1,
        name = "Pencil",
        paint = BrushPaint.LINE,
        defaultWidth = 0.004f,
        widthFactor = 1.0f,
        opacity = 0.9f,
        cap = BrushCap.ROUND,
        stamp = StampSpec.Procedural(
            spacing = 0.15f,
            flow = 0.5f,
            hardness = 0.6f,
            scatter = 0.35f,
            angleJitterDegrees = 180f,
            sizeJitter = 0.5f,
            flowJitter = 0.6f,
        ),
        dynamics = DynamicsSpec(
            minSize = 0.7f,
            maxSize = 1.2f,
            minFlow = 0.5f,
        ),
        smoothing = Smoothing.LIGHT,
    )

    /**
     * Keeps V1's stamp and dynamics and changes only opacity and defaultOpacity.
     */
    val PENCIL_V2 = PENCIL_V1.copy(
        version = 2,
        opacity = 1.0f,
        defaultOpacity = 0.9f,
    )

    val MARKER_V1 = BrushSpec(
        tool = Tool.MARKER,
        version = 1,
        name = "Marker",
        paint = BrushPaint.LINE,
        defaultWidth = 0.020f,
        widthFactor = 1.0f,
        opacity = 0.85f,
        cap = BrushCap.ROUND,
        stamp = StampSpec.Procedural(
            spacing = 0.08f,
            flow = 1.0f,
            hardness = 0.9f,
        ),
        dynamics = DynamicsSpec(
            minSize = 0.85f,
            maxSize = 1.05f,
        ),
        smoothing = Smoothing.LIGHT,
    )

    val AIRBRUSH_V1 = BrushSpec(
        tool = Tool.AIRBRUSH,
        version = 1,
        name = "Airbrush",
        paint = BrushPaint.LINE,
        defaultWidth = 0.080f,
        widthFactor = 1.0f,
        opacity = 1.0f,
        cap = BrushCap.ROUND,
        stamp = StampSpec.Procedural(
            spacing = 0.05f,
            flow = 0.06f,
            hardness = 0.0f,
        ),
        dynamics = DynamicsSpec(
            minSize = 0.8f,
            maxSize = 1.1f,
            minFlow = 0.3f,
            maxFlow = 1.0f,
        ),
        smoothing = Smoothing.LIGHT,
    )

    val CALLIGRAPHY_V1 = BrushSpec(
        tool = Tool.CALLIGRAPHY,
        version = 1,
        name = "Calligraphy",
        paint = BrushPaint.LINE,
        defaultWidth = 0.020f,
        widthFactor = 1.0f,
        opacity = 1.0f,
        cap = BrushCap.ROUND,
        stamp = StampSpec.Procedural(
            spacing = 0.04f,
            flow = 1.0f,
            roundness = 0.2f,
            angleDegrees = -45f,
        ),
        dynamics = DynamicsSpec(
            minSize = 0.75f,
            maxSize = 1.1f,
        ),
        smoothing = Smoothing.LIGHT,
    )

    /**
     * Crayon is one of the specs that sets grain. Its dynamics restate minFlow but take maxFlow
     * and speed from DynamicsSpec's defaults.
     */
    val CRAYON_V1 = BrushSpec(
        tool = Tool.CRAYON,
        version = 1,
        name = "Crayon",
        paint = BrushPaint.LINE,
        defaultWidth = 0.016f,
        widthFactor = 1.0f,
        opacity = 1.0f,
        cap = BrushCap.ROUND,
        stamp = StampSpec.Procedural(
            spacing = 0.07f,
            flow = 0.85f,
            hardness = 0.85f,
            roundness = 0.75f,
            scatter = 0.08f,
            angleJitterDegrees = 180f,
            sizeJitter = 0.25f,
            flowJitter = 0.3f,
        ),
        dynamics = DynamicsSpec(
            minSize = 0.9f,
            maxSize = 1.05f,
            minFlow = 0.75f,
        ),
        smoothing = Smoothing.LIGHT,
        grain = GrainSpec(0.0035f, 0.15f, 0.32f),
    )

    /**
     * It passes no dynamics, so its stroke size and flow come only from the stamp and width.
     * CoreSpec() is built with all of its default values.
     */
    val NEON_V1 = BrushSpec(
        tool = Tool.NEON,
        version = 1,
        name = "Neon",
        paint = BrushPaint.LINE,
        defaultWidth = 0.011f,
        widthFactor = 2.5f,
        opacity = 1.0f,
        cap = BrushCap.ROUND,
        stamp = StampSpec.Procedural(
            spacing = 0.05f,
            flow = 0.12f,
            hardness = 0.15f,
        ),
        smoothing = Smoothing.LIGHT,
        core = CoreSpec(),
    )

    val CHALK_V1 = BrushSpec(
        tool = Tool.CHALK,
        version = 1,
        name = "Chalk",
        paint = BrushPaint.LINE,
        defaultWidth = 0.022f,
        widthFactor = 1.0f,
        opacity = 1.0f,
        cap = BrushCap.ROUND,
        stamp = StampSpec.Procedural(
            spacing = 0.1f,
            flow = 0.7f,
            hardness = 0.55f,
            scatter = 0.3f,
            angleJitterDegrees = 180f,
            sizeJitter = 0.4f,
            flowJitter = 0.5f,
        ),
        dynamics = DynamicsSpec(
            minSize = 0.9f,
            maxSize = 1.05f,
            minFlow = 0.7f,
        ),
        smoothing = Smoothing.LIGHT,
        grain = GrainSpec(0.005f, 0.05f, 0.4f),
    )

    /**
     * The stamp is replaced as a whole instead of copied, so any field not listed takes
     * Procedural's default. Dynamics, grain and smoothing are inherited from V1.
     */
    val CHALK_V2 = CHALK_V1.copy(
        version = 2,
        stamp = StampSpec.Procedural(
            spacing = 0.06f,
            flow = 0.55f,
            hardness = 0.3f,
            scatter = 0.15f,
            angleJitterDegrees = 180f,
            sizeJitter = 0.3f,
            flowJitter = 0.4f,
        ),
    )

    val RAINBOW_V1    = BrushSpec(
        tool = Tool.RAINBOW,
        version = 1,
        name = "Rainbow",
        paint = BrushPaint.LINE,
        defaultWidth = 0.014f,
        widthFactor = 1.0f,
        opacity = 1.0f,
        cap = BrushCap.ROUND,
        stamp = StampSpec.Procedural(
            spacing = 0.08f,
            flow = 1.0f,
        ),
        dynamics = DynamicsSpec(
            minSize = 0.85f,
            maxSize = 1.05f,
        ),
        smoothing = Smoothing.LIGHT,
    )

    /**
     * This is the only spec here that sets wetEdge, which it builds from WetEdgeSpec's defaults.
     */
    val WATERCOLOUR_V1 = BrushSpec(
        tool = Tool.WATERCOLOUR,
        version = 1,
        name = "Watercolour",
        paint = BrushPaint.LINE,
        defaultWidth = 0.032f,
        widthFactor = 1.0f,
        opacity = 1.0f,
        cap = BrushCap.ROUND,
        stamp = StampSpec.Procedural(
            spacing = 0.06f,
            flow = 1.0f,
            hardness = 0.9f,
            scatter = 0.06f,
            sizeJitter = 0.2f,
        ),
        dynamics = DynamicsSpec(
            minSize = 0.85f,
            maxSize = 1.1f,
        ),
        smoothing = Smoothing.LIGHT,
        grain = GrainSpec(0.004f, 0.8f, 0.3f),
        wetEdge = WetEdgeSpec(),
    )

    val GLITTER_V1 = BrushSpec(
        tool = Tool.GLITTER,
        version = 1,
        name = "Glitter",
        paint = BrushPaint.LINE,
        defaultWidth = 0.025f,
        widthFactor = 1.0f,
        opacity = 1.0f,
        cap = BrushCap.ROUND,
        stamp = StampSpec.Procedural(
            spacing = 0.06f,
            flow = 1.0f,
            angleDegrees = 45f,
            scatter = 0.45f,
            angleJitterDegrees = 45f,
            sizeJitter = 0.7f,
            flowJitter = 0.3f,
        ),
        smoothing = Smoothing.LIGHT,
        sparkle = SparkleSpec(
            density = 0.45f,
            minSize = 0.9f,
            reach = 0.18f,
            flicker = 0.0f,
        ),
    )

    /**
     * Differs from V1 only in its version number, so strokes stored as version 1 or 2 resolve to
     * equal values.
     */
    val GLITTER_V2 = GLITTER_V1.copy(
        version = 2,
    )

    /**
     * Sets elongation to 0f. V1 and V2 keep SparkleSpec's default for that field.
     */
    val GLITTER_V3 = GLITTER_V2.copy(
        version = 3,
        sparkle = GLITTER_V2.sparkle!!.copy(elongation = 0f),
    )

    /**
     * Each later glitter version copies the previous one, so elongation stays 0f while flicker
     * rises from 0.0 to 0.1 here and then to 0.13 in V5.
     */
    val GLITTER_V4 = GLITTER_V3.copy(
        version = 4,
        sparkle = GLITTER_V3.sparkle!!.copy(flicker = 0.1f),
    )

    val GLITTER_V5 = GLITTER_V4.copy(
        version = 5,
        sparkle = GLITTER_V4.sparkle!!.copy(flicker = 0.13f),
    )

}
