package app.pritanix.domain.drawing

/** What a bucket tap on a given spot will do. */
sealed interface FillTarget {
    /** The tap can't be resolved to one target. */
    data object Ambiguous : FillTarget

    /** Nothing there to fill. */
    data object NoTarget : FillTarget

    /** Open ground — this starts a new region. */
    data object NewRegion : FillTarget

    /** An existing fill and its current colour. */
    data class Fill(val fillId: String, val currentArgb: Int) : FillTarget

    /** A stroke and its current colour. */
    data class Stroke(val strokeId: String, val currentArgb: Int) : FillTarget
}
