/*
 * Lists the paper presets the catalog offers, in order, mostly built through one helper.
 */
package app.pritanix.domain.drawing

/** The built-in drawing catalog. */
object BuiltInDrawingCatalog {
    val catalog: DrawingCatalog = DrawingCatalog(listOf(
        paper("plain", "Plain", 1, false),
        paper("ruled", "Ruled", 2, false, 0.11f),
        paper("grid", "Grid", 2, true, 0.11f),
        PaperPreset("nibi.dots", 2, "Dot grid", true, "dots", 0.11f, 0.0015f),
        paper("parchment", "Parchment", 2, true),
        paper("textured", "Textured", 1, true),
    ))

    /**
     * Prefixes the slug with "nibi." for the first argument and also passes the bare slug. The dot
     * grid is written out because its last argument is 0.0015 rather than 0.001.
     */
    private fun paper(slug: String, name: String, version: Int, warm: Boolean, lines: Float = 0.045f) =
        PaperPreset("nibi.$slug", version, name, warm, slug, lines, 0.001f)
}
