package app.pritanix.feature.canvas

import androidx.compose.runtime.Composable
import app.pritanix.domain.group.GroupMember
import app.pritanix.feature.conversations.MemberRow

/**
 * One selectable member row, re-entered with the same arguments.
 */
@Composable
private fun MemberRowLambda(
    member: GroupMember,
    selected: Boolean,
    nameToShow: String,
    roles: List<String>,
    enabled: Boolean,
    onToggle: (GroupMember) -> Unit,
) =
    MemberRow(member, selected, nameToShow, roles, enabled, onToggle)
