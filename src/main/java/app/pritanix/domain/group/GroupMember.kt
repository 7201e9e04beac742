/*
 * One group member's user id, display name, role and join time.
 */
package app.pritanix.domain.group

import app.pritanix.domain.conversation.GroupRole

data class GroupMember(
    val userId: String,
    val displayName: String,
    val role: GroupRole,
    val joinedAt: Long,
)
