package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The version of the drawing ideas for one language. The field has no default, so decoding fails
 * if it is absent.
 */
@Serializable
data class IdeasVersionDto(
    val version: String,
)
