/*
 * Snapshot of a group conversation: name, owner, membership version, member count, the current
 * user's role, and an optional free-size notice.
 */
package app.pritanix.domain.group

import app.pritanix.domain.conversation.GroupRole

data class GroupDetail(
    val conversationId: String,
    val name: String,
    val ownerUserId: String,
    val membershipVersion: Int,
    val memberCount: Int,
    val myRole: GroupRole,
    val freeSizeNotice: FreeSizeNotice?,
)
