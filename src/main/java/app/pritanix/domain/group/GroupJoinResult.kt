/*
 * Result of joining a group: conversation id, name, member count, the current user's role, and
 * whether they were already a member.
 */
package app.pritanix.domain.group

import app.pritanix.domain.conversation.GroupRole

data class GroupJoinResult(
    val conversationId: String,
    val name: String,
    val alreadyMember: Boolean,
    val memberCount: Int,
    val myRole: GroupRole,
)
