package app.pritanix.domain.drawing

/** Everything a drawing contributed, captured so clearing it can be undone in one step. */
data class ClearedContribution(
    val strokes: List<Stroke>,
    val stickers: List<Sticker>,
    val order: List<EditKind>,
    val liveSessionId: String?,
    val roomId: String?,
    val fills: List<RegionFill>,
    /** Their colour marks, cleared with everything else. */
    val styles: List<StyleEdit>,
)
