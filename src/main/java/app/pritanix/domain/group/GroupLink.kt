/*
 * A group invitation link with its invitation id, short code, URL and expiry time.
 */
package app.pritanix.domain.group

data class GroupLink(
    val invitationId: String,
    val shortCode: String,
    val url: String,
    val expiresAt: Long,
)
