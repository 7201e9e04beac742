/*
 * Serializable body for creating a note; the background media, background color and live flag all
 * default to null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateNoteRequestDto(
    val backgroundMediaId: String? = null,
    val backgroundColor: Int? = null,
    val live: Boolean? = null,
)
