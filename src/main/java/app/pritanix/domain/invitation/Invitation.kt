/*
 * Carries an invitation's id, relationship type, share URL and expiry time.
 */
package app.pritanix.domain.invitation

data class Invitation(
    val invitationId: String,
    val relationshipType: RelationshipType,
    val url: String,
    val expiresAt: Long,
)
