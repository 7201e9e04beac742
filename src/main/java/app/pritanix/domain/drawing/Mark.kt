package app.pritanix.domain.drawing

/**
 * One mark in a drawing: a stroke, a region fill, an image sticker or a style edit.
 *
 * All kinds are held in one list so that they can be ordered among each other.
 */
sealed interface Mark {

    /**
     * A stroke (see [Stroke]). Equality compares the wrapped stroke, as it does for every kind.
     */
    data class Ink(val stroke: Stroke) : Mark

    /** A filled region (see [RegionFill]). */
    data class Fill(val fill: RegionFill) : Mark

    /** A bitmap sticker (see [Sticker]). */
    data class Image(val sticker: Sticker) : Mark

    /** A change of style applied to the drawing (see [StyleEdit]). */
    data class Restyle(val edit: StyleEdit) : Mark
}
