/*
 * Immutable snapshot of a group screen, combining group detail, membership and the user's contacts
 * with flags for pending work and errors. Derived getters recompute on each read: addable filters
 * contacts against current members, and canManage reads the user's role from detail.
 */
package app.pritanix.feature.conversations

import app.pritanix.core.ui.UiText
import app.pritanix.domain.conversation.GroupRole
import app.pritanix.domain.group.GroupDetail
import app.pritanix.domain.group.GroupInvitationSummary
import app.pritanix.domain.group.GroupMember
import app.pritanix.domain.group.GroupRemoval
import app.pritanix.domain.invitation.Relationship

data class GroupUiState(
    val loading: Boolean = false,
    val detail: GroupDetail? = null,
    val members: List<GroupMember> = emptyList(),
    val removals: List<GroupRemoval> = emptyList(),
    val links: List<GroupInvitationSummary> = emptyList(),
    val currentUserId: String? = null,
    val friendIds: Set<String> = emptySet(),
    val requestedIds: Set<String> = emptySet(),
    val busy: Boolean = false,
    val error: UiText? = null,
    val freshLink: String? = null,
    val left: Boolean = false,
    val contacts: List<Relationship> = emptyList(),
    val added: Set<String> = emptySet(),
    val addErrors: Map<String, UiText> = emptyMap(),
    val avatars: Map<String, String> = emptyMap(),
) {
    /** Contacts who are not already members. */
    val addable: List<Relationship>
        get() {
            // Member ids go into a set so each contact check is a hash lookup; contacts bob, Alice
            // and carl, with carl a member, yield Alice then bob, sorted ignoring case.
            val memberIds = members.map { it.userId }.toSet()
            return contacts.filter { it.peerUserId !in memberIds }
                .sortedWith(
                    compareBy(String.CASE_INSENSITIVE_ORDER) { it.peerDisplayName },
                )
        }

    /**
     * False while detail is null, since both comparisons then fail.
     */
    val canManage: Boolean
        get() = detail?.myRole == GroupRole.OWNER ||
            detail?.myRole == GroupRole.ADMIN
}
