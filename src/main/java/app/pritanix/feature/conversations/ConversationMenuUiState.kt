package app.pritanix.feature.conversations

import app.pritanix.core.ui.UiText
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.invitation.Relationship

/**
 * Every field has a default, so the empty state is valid before anything loads. In memberCount,
 * members [user, A, B] give 2 + 1 = 3. With currentUserId null, every member counts, plus one.
 */
data class ConversationMenuUiState(
    val conversation: Conversation? = null,
    val currentUserId: String? = null,
    val peerUserId: String? = null,
    val peerName: String? = null,
    val avatarPath: String? = null,
    val relationship: Relationship? = null,
    val userHasPartner: Boolean = false,
    /** An open edit proposal, if any. */
    val pendingProposalId: String? = null,
    val muted: Boolean = false,
    val busy: Boolean = false,
    val error: UiText? = null,
    /** True once the conversation has been closed for this user. */
    val closed: Boolean = false,
    /** True once a partner-edit proposal has gone out. */
    val proposalSent: Boolean = false,
    /** True while leaving the group is under way. */
    val leaving: Boolean = false,
    /** True while the leave confirmation is showing. */
    val confirmingLeave: Boolean = false,
    /** True for a short while after a break-up, to show its notice. */
    val partnershipRemoved: Boolean = false,
) {
    /**
     * Members of the conversation other than the current user, plus one for the user; 1 when the
     * conversation or its members are not known.
     */
    val memberCount: Int get() = conversation?.members.orEmpty().count { it.userId != currentUserId } + 1
}
