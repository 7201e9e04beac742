package app.pritanix.domain.drawing

/** One continuous mark drawn with a tool on a drawing page. */
data class Stroke(
    val strokeId: String,
    val authorUserId: String,
    val authorDeviceId: String,
    val tool: Tool,
    val colorArgb: Int,
    val width: Float,
    val points: List<WeightedPoint>,
    val brushVersion: Int,
    val glitterColors: List<Int>,
    val brushRecipe: BrushRecipe?,
) {
    init {
        // A recipe, when present, must be for this stroke's own tool and brush version.
        require(brushRecipe == null ||
            (brushRecipe.baseTool == tool && brushRecipe.baseVersion == brushVersion)
        )
        require(width > 0f) { "Stroke width must be positive." }
        require(brushVersion >= 1) { "Brush versions start at 1." }
        // The glitter palette is checked against tool, version and colour together.
        require(validGlitterColors(tool, brushVersion, colorArgb, glitterColors)) {
            "Invalid glitter palette."
        }
    }
}
