/*
 * Holds a conversation's members, name, owner, membership version and latest note, and derives a
 * display title and a group flag from them.
 */
package app.pritanix.domain.conversation

data class Conversation(
    val conversationId: String,
    val type: ConversationType,
    val createdAt: Long,
    val updatedAt: Long,
    val members: List<ConversationMember>,
    val name: String?,
    val ownerUserId: String?,
    val membershipVersion: Int,
    val inaccessible: Boolean,
    val latestNote: LatestNote?,
    val streak: Streak?
) {
    /** Name when the conversation has a non-blank one, otherwise the member names. */
    val title: String
        get() = name?.takeIf { it.isNotBlank() }
            ?: members.joinToString { it.displayName }

    /**
     * True only for the GROUP type; every other type counts as non-group.
     */
    val isGroup: Boolean
        get() = type == ConversationType.GROUP
}
