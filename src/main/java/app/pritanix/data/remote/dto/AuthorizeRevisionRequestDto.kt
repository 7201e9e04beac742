/*
 * Serializable request body naming a revision's delta, overlay and composite parts, with stickers
 * defaulting to empty when omitted.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthorizeRevisionRequestDto(
    val delta: RevisionPartRequestDto,
    val overlay: RevisionPartRequestDto,
    val composite: RevisionPartRequestDto,
    val stickers: List<RevisionPartRequestDto> = emptyList(),
)
