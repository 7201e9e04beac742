/*
 * One invitation's expiry, optional revocation time, acceptance count, active flag and optional
 * URL.
 */
package app.pritanix.domain.group

data class GroupInvitationSummary(
    val invitationId: String,
    val expiresAt: Long,
    val revokedAt: Long?,
    val acceptanceCount: Int,
    val active: Boolean,
    val url: String?,
)
