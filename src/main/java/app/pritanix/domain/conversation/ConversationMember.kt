/*
 * Pairs a user id and display name with that member's group role.
 */
package app.pritanix.domain.conversation

data class ConversationMember(val userId: String, val displayName: String, val role: GroupRole)
