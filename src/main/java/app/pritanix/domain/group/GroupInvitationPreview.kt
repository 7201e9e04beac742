/*
 * Preview of a group invitation: the group's id, name, owner and member count, the expiry time, an
 * optional avatar media id, and separate flags for already-member, removed, full and
 * free-size-full.
 */
package app.pritanix.domain.group

data class GroupInvitationPreview(
    val invitationId: String,
    val conversationId: String,
    val name: String,
    val ownerUserId: String,
    val memberCount: Int,
    val expiresAt: Long,
    val alreadyMember: Boolean,
    val removed: Boolean,
    val full: Boolean,
    val freeSizeFull: Boolean,
    val avatarMediaId: String?,
)
