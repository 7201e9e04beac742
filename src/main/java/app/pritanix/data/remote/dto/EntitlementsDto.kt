/*
 * Serializable entitlements payload: artist is required, while an absent streakRepairsLeft decodes
 * as null.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EntitlementsDto(
    val artist: ArtistEntitlementDto,
    val streakRepairsLeft: Int? = null,
)
