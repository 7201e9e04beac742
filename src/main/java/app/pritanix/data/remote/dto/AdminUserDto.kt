/*
 * Serializable model of one user record, pairing a required artist entitlement with optional
 * purchase, grant and early-adopter access entries.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Keys with null defaults may be absent and decode as null; all other keys must be present.
 */
@Serializable
data class AdminUserDto(
    val userId: String,
    val displayName: String,
    val email: String? = null,
    val role: String? = null,
    val createdAt: Long,
    val artist: ArtistEntitlementDto,
    val purchase: AccessEndDto? = null,
    val grant: AccessEndDto? = null,
    val earlyAdopter: AccessEndDto? = null
)
