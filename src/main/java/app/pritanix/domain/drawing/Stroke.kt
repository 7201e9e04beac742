package app.pritanix.domain.drawing

/** One continuous mark drawn with a tool on a drawing page. */
data class Stroke(
    val strokeId: String,
    val authorUserId: String,
    val authorDeviceId: String,
    val tool: Tool,
    val colorArgb: Int,
    val width: Float,
    val points: List<NormalizedPoint>,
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

/**
 * Whether [colors] is a valid glitter palette for a stroke of [tool] at brush [version] in [color]:
 * empty, or for glitter from version 2 on, 2 to 5 distinct opaque colours, the first matching the
 * stroke colour in its RGB bits (the stroke colour's alpha does not matter).
 */
fun validGlitterColors(tool: Tool, version: Int, color: Int, colors: List<Int>): Boolean =
    colors.isEmpty() ||
        tool == Tool.GLITTER && version >= 2 &&
        colors.size in 2..5 &&
        colors.distinct().size == colors.size &&
        colors.all { it ushr 24 == 255 } &&
        colors.first() and 0xFFFFFF == color and 0xFFFFFF
