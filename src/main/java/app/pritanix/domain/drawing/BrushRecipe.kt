package app.pritanix.domain.drawing

/**
 * A saved brush: it names a built-in base brush at a fixed version and
 * overrides some of its parameters. Fill and eraser cannot serve as a base.
 *
 * @property parameters sparse overrides, each keyed by [ranges] and inside
 *   that key's range.
 */
data class BrushRecipe(
    val id: String,
    val version: Int,
    val baseTool: Tool,
    val baseVersion: Int,
    val parameters: Map<String, Float>,
) {
    /**
     * Every instance passes these checks, including ones made by copy(), which calls the
     * constructor again.
     */
    init {
        require(ID_FORMAT.matches(id))
        require(version in 1..MAX_VERSION)
        require(baseTool != Tool.FILL && baseTool != Tool.ERASER)
        // The base must name an existing version of its brush.
        require(Brushes.spec(baseTool, baseVersion).version == baseVersion)
        // Every override must name a known parameter and hold a finite value
        // inside that parameter's range.
        for ((key, value) in parameters) {
            val range = ranges[key]
            // An unknown key fails because its range is null; range ends are inclusive, so an
            // opacity of 0 or 1 is accepted.
            require(value.isFinite() && range != null && value in range)
        }
        // Stamp parameters need a base that draws stamps.
        require(parameters.keys.none { it.startsWith("stamp") } ||
            Brushes.spec(baseTool, baseVersion).stamp != null)
    }

    companion object {
        /**
         * One to 80 characters of lowercase letters, digits, dots, underscores and hyphens,
         * starting with a letter or digit: "ink.v2" passes, "-ink" and "Ink" fail.
         */
        val ID_FORMAT = Regex("[a-z0-9][a-z0-9._-]{0,79}")
        const val MAX_VERSION = 1_000_000

        /** The adjustable parameters, each with its accepted range. */
        val ranges: Map<String, ClosedFloatingPointRange<Float>> = mapOf(
            "widthFactor" to 0.1f..5f,
            "opacity" to 0f..1f,
            "defaultWidth" to 0.001f..0.1f,
            "defaultOpacity" to 0f..1f,
            "stampSpacing" to 0.02f..2f,
            "stampFlow" to 0.01f..1f,
            "stampHardness" to 0f..1f,
            "stampRoundness" to 0.05f..1f,
            "stampAngle" to -360f..360f,
            "stampScatter" to 0f..2f,
            "stampAngleJitter" to 0f..180f,
            "stampSizeJitter" to 0f..1f,
            "stampFlowJitter" to 0f..1f,
        )
    }
}
