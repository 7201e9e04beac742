package app.pritanix.feature.canvas

/**
 * How a brand-new page starts.
 *
 * [Paper] carries the tinted-paper colour and optional style pick. Each start can be turned
 * into a small string — see [encode].
 */
internal sealed interface NewNoteStart {
    data object Gallery : NewNoteStart
    data object Camera : NewNoteStart

    /**
     * The wire form writes argb as unsigned hex, so 0xFFFFFFFF becomes paper:ffffffff rather than
     * -1; a null style adds no suffix.
     */
    data class Paper(val argb: Int, val style: String?) : NewNoteStart

    /** Wire form: `camera`, `gallery`, or `paper:<unsigned argb in hex>[:style]`. */
    fun encode(): String =
        when (this) {
            Gallery -> "gallery"
            Camera -> "camera"
            is Paper -> "paper:${argb.toUInt().toString(16)}${style?.let { ":$it" }.orEmpty()}"
        }
}
