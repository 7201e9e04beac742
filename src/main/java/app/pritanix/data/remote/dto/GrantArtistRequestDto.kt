/*
 * Serializable request with two optional fields, until and forever, each null unless set.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class GrantArtistRequestDto(
    val until: Long? = null,
    val forever: Boolean? = null,
)
