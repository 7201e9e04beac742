/*
 * Serializable text with font and ARGB colour; optional box fields default to null.
 */
package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

@Serializable
data class WrittenTextDto(
    val text: String,
    val font: String,
    val textArgb: Int,
    val backgroundArgb: Int? = null,
    val boxPadding: Float? = null,
    val boxRoundness: Float? = null,
)
