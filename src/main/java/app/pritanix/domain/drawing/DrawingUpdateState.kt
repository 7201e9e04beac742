package app.pritanix.domain.drawing

/**
 * What the drawing checked for updates last, and what it found — so the page can answer without
 * asking again.
 */
data class DrawingUpdateState(
    val checkedAt: Long?,
    /** The UI language the lists were fetched for. */
    val checkedLanguage: String?,
    /** Newest published version per list. */
    val ideas: Map<String, String>,
)
