package app.pritanix.feature.canvas

import androidx.compose.runtime.Composable
import app.pritanix.domain.group.GroupMember
import app.pritanix.feature.conversations.ConversationMenuPanel

/**
 * The conversation menu sheet, re-entered with the same arguments.
 */
@Composable
private fun ConversationMenuLambda(
    expanded: Boolean,
    members: List<GroupMember>,
    canStartNew: Boolean,
    onSelectMember: (GroupMember) -> Unit,
    onNewConversation: (List<GroupMember>) -> Unit,
    onDismiss: () -> Unit,
) =
    ConversationMenuPanel(expanded, members, canStartNew, onSelectMember, onNewConversation, onDismiss)
