package app.pritanix.feature.conversations

import app.pritanix.core.ui.UiText
import app.pritanix.domain.conversation.GroupRole
import app.pritanix.domain.group.GroupDetail
import app.pritanix.domain.group.GroupMember
import app.pritanix.domain.invitation.Relationship

data class GroupUiState(
    val loading: Boolean,
    val detail: GroupDetail?,
    val members: List<GroupMember>,
    val removals: List<GroupRemoval>,
    val links: List<ConversationInviteLink>,
    val currentUserId: String?,
    val friendIds: Set<String>,
    val requestedIds: Set<String>,
    val busy: Boolean,
    val error: UiText?,
    val freshLink: String?,
    val left: Boolean,
    val contacts: List<Relationship>,
    val added: Set<String>,
    val addErrors: Map<String, UiText>,
    val avatars: Map<String, DecodedAvatar>,
) {
    /** Contacts who are not already members. */
    val addable: List<Relationship>
        get() {
            // A set gives constant-time membership checks while filtering contacts.
            val memberIds = members.map { it.userId }.toSet()
            // Members are dropped first, then the rest are sorted by display name ignoring case,
            // so "bob" and "Bob" sit together.
            return contacts.filter { it.peerUserId !in memberIds }
                .sortedWith(
                    compareBy(String.CASE_INSENSITIVE_ORDER) { it.peerDisplayName },
                )
        }

    /**
     * A null detail compares unequal to both roles, so it yields false.
     */
    val canManage: Boolean
        get() = detail?.myRole == GroupRole.OWNER ||
            detail?.myRole == GroupRole.ADMIN
}
