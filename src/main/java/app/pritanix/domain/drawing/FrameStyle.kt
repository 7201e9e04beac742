package app.pritanix.domain.drawing

/**
 * How an image's frame band is drawn. Stored by ordinal (revisions) and by name (drafts), and the
 * native ring styles are keyed on ordinals 6, 7, 8 and 10, so the order is fixed.
 */
enum class FrameStyle {
    PLAIN,
    POLAROID,
    STAMP,
    TAPE,
    SHADOW,
    ROUNDED,
    MUSEUM_OAK,
    MUSEUM_WALNUT,
    MUSEUM_EBONY,
    GILDED,
    MUSEUM_SILVER;

    /** Museum frames are painted as a lit, bevelled ring around the picture. */
    val isMuseum: Boolean get() = ordinal >= MUSEUM_OAK.ordinal

    companion object {
        /** The styles the frame wheel offers, in wheel order. */
        val picker: List<FrameStyle> = entries
    }
}
