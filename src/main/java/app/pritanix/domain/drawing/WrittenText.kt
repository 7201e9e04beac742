package app.pritanix.domain.drawing

/** A text label with its font, colours and optional background box styling. */
data class WrittenText(
    val text: String,
    val font: TextFont,
    val textArgb: Int,
    val backgroundArgb: Int?,
    val boxPadding: Float?,
    val boxRoundness: Float?,
)
