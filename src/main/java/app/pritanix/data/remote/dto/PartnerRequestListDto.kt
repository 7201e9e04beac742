/*
 * Serializable pair of incoming and outgoing partner request lists, each left empty when the input
 * omits it.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PartnerRequestListDto(
    val incoming: List<PartnerRequestDto> = emptyList(),
    val outgoing: List<PartnerRequestDto> = emptyList(),
)
