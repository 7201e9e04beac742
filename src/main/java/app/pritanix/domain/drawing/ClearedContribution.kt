package app.pritanix.domain.drawing

/** Everything a drawing contributed, captured so clearing it can be undone in one step. */
data class ClearedContribution(
    val strokes: List<Stroke>,
    val stickers: List<Sticker>,
    val order: List<MarkId>,
    val liveSessionId: String?,
    val roomId: String?,
    val fills: List<FillRegion>,
    /** Their colour marks, cleared with everything else. */
    val styles: List<RegionStyle>,
)
