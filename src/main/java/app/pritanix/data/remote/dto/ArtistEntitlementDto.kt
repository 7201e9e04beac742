/*
 * Serializable entitlement state: an active flag plus an optional expiry time.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ArtistEntitlementDto(
    val active: Boolean,
    val expiresAt: Long? = null,
)
