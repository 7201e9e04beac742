package app.pritanix.domain.admin

import app.pritanix.domain.billing.ArtistStatus

/**
 * A row of the people table: one person, with their role, artist status and
 * the ends of their access grants.
 *
 * Each grant ([purchase], [grant], [earlyAdopter]) is when that access ends,
 * or null.
 */
public data class AdminPerson(
    val userId: String,
    val displayName: String,
    val email: String?,
    /** null when the person has no role. */
    val role: AdminRole?,
    val createdAt: Long,

    val artist: ArtistStatus,
    /** End of their purchased access, if any. */
    val purchase: AccessEnd?,
    /** End of their granted access, if any. */
    val grant: AccessEnd?,
    /** End of their early-adopter access, if any. */
    val earlyAdopter: AccessEnd?,
)
