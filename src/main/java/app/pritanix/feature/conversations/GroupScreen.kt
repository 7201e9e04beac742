/*
 * Manages one group through GroupViewModel. It loads the group and shows its name, members,
 * contacts to add, removed people, active invite links and a leave action. What shows and what is
 * enabled comes from the view model's state, mainly canManage, busy, the user's role and the sets
 * of added, friend and requested ids. Every change goes to the model, and busy disables most
 * actions while one runs. Renaming and leaving are confirmed in dialogs held as local state, and
 * the screen calls onLeft once the model reports the user left.
 */
package app.pritanix.feature.conversations

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiConfirmDialog
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiSectionHeader
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.core.ui.nibi.NibiTextField
import app.pritanix.core.ui.nibi.NibiTopBar
import app.pritanix.domain.conversation.GroupRole
import app.pritanix.domain.group.GroupMember
import app.pritanix.staging.R

/**
 * A group's settings: its name, members and their roles, contacts to add, people removed who may
 * rejoin, invite links, and leaving. Managing needs the owner or admin role; ownership moves only
 * from the owner.
 */
@Composable
fun GroupScreen(
    conversationId: String,
    onBack: () -> Unit,
    onLeft: () -> Unit,
    modifier: Modifier = Modifier,
    model: GroupViewModel = hiltViewModel(),
) {
    // Reloads only when the id changes.
    LaunchedEffect(conversationId) { model.load(conversationId) }
    val state by model.uiState.collectAsStateWithLifecycle()
    // Acts only when left becomes true, not on the initial false.
    LaunchedEffect(state.left) { if (state.left) onLeft() }
    // Null means the rename dialog is closed; otherwise it holds the field's current text.
    var renaming by remember { mutableStateOf<String?>(null) }
    var confirmingLeave by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val detail = state.detail
    // The top bar is a list item too, so it scrolls with the content.
    LazyColumn(modifier.fillMaxSize().background(NibiColors.Background).testTag("group")) {
        item {
            NibiTopBar(title = detail?.name, onBack = onBack, actions = {
                if (state.canManage) {
                    IconButton(onClick = { renaming = detail?.name.orEmpty() }, modifier = Modifier.testTag("group.rename")) {
                        Icon(NibiIcons.Pencil, stringResource(R.string.group_rename), tint = NibiColors.TextPrimary)
                    }
                }
            })
        }
        state.error?.let { error ->
            item { Text(error.resolve(context), Modifier.padding(20.dp).testTag("group.error"), color = NibiColors.Danger) }
        }
        // The notice wording depends on whether posting is paused.
        detail?.freeSizeNotice?.let { notice ->
            item {
                FreeSizeNoticeText(stringResource(if (notice.postingPaused) R.string.group_free_size_paused else R.string.group_free_size_notice))
            }
        }
        item { NibiSectionHeader(stringResource(R.string.conversation_members)) }
        // Keys carry a section prefix, so one user appearing as a member and in another section
        // still gets unique keys.
        items(state.members, key = { "member-" + it.userId }) { member ->
            MemberRow(member, state, model)
        }
        // Adding, rejoin, invite links and link creation are shown only to managers.
        if (state.canManage) {
            items(state.addable, key = { "add-" + it.peerUserId }) { contact ->
                val added = contact.peerUserId in state.added
                GroupRow(contact.peerDisplayName, "group.add.${contact.peerUserId}") {
                    NibiTextAction(
                        stringResource(if (added) R.string.group_added else R.string.group_add),
                        onClick = { model.addMember(contact.peerUserId) },
                        enabled = !added && !state.busy,
                    )
                }
            }
            if (state.removals.isNotEmpty()) {
                items(state.removals, key = { "removed-" + it.userId }) { removal ->
                    GroupRow(removal.displayName, "group.removed.${removal.userId}") {
                        // Once rejoin is allowed the row shows text instead of the action.
                        if (removal.rejoinAllowed) {
                            Text(stringResource(R.string.group_can_rejoin), color = NibiColors.TextSecondary)
                        } else {
                            NibiTextAction(stringResource(R.string.group_allow_rejoin), onClick = { model.allowRejoin(removal.userId) }, enabled = !state.busy)
                        }
                    }
                }
            }
            item {
                NibiSectionHeader(stringResource(R.string.group_invite_link))
                Text(stringResource(R.string.group_invite_link_helper), Modifier.padding(horizontal = 20.dp), color = NibiColors.TextSecondary)
            }
            // Only active links are listed. An acceptance count of 0 shows the nobody text; 3 uses
            // the plural form with 3.
            items(state.links.filter { it.active }, key = { "link-" + it.invitationId }) { link ->
                GroupRow(
                    if (link.acceptanceCount == 0) stringResource(R.string.group_link_nobody)
                    else pluralStringResource(R.plurals.group_link_joined, link.acceptanceCount, link.acceptanceCount),
                    "group.link.${link.invitationId}",
                ) {
                    // Copy appears only when the link has a URL, but revoke is always offered.
                    link.url?.let { url ->
                        NibiTextAction(stringResource(R.string.group_link_copy), onClick = { copy(context, url) })
                    }
                    NibiTextAction(
                        stringResource(R.string.group_link_revoke),
                        onClick = { model.cancelInvite(link.invitationId) },
                        color = NibiColors.Danger,
                        enabled = !state.busy,
                    )
                }
            }
            item {
                NibiTextAction(
                    stringResource(R.string.group_create_link),
                    onClick = model::createLink,
                    modifier = Modifier.padding(horizontal = 12.dp).testTag("group.create-link"),
                    enabled = !state.busy,
                )
                // The newest link's URL is shown under the create button.
                state.freshLink?.let { url ->
                    Text(stringResource(R.string.group_link_row, url), Modifier.padding(horizontal = 20.dp), color = NibiColors.TextPrimary)
                }
            }
        }
        item {
            // Disabled until the group detail has loaded and while another action runs.
            NibiTextAction(
                stringResource(R.string.group_leave),
                onClick = { confirmingLeave = true },
                modifier = Modifier.padding(12.dp).testTag("group.leave"),
                color = NibiColors.Danger,
                enabled = detail != null && !state.busy,
            )
        }
    }
    // The field writes back into renaming, so the dialog recomposes with each edit. Blank names
    // cannot be confirmed, and the name is passed to the model as typed.
    renaming?.let { name ->
        NibiConfirmDialog(
            title = stringResource(R.string.group_rename),
            message = null,
            confirmLabel = stringResource(R.string.common_done),
            onConfirm = {
                renaming = null
                model.rename(name)
            },
            onDismiss = { renaming = null },
            confirmEnabled = name.isNotBlank(),
            extraContent = {
                NibiTextField(name, { renaming = it }, stringResource(R.string.new_group_name), Modifier.fillMaxWidth().testTag("group.name"))
            },
        )
    }
    if (confirmingLeave) {
        NibiConfirmDialog(
            title = stringResource(R.string.conversation_leave_question, detail?.name.orEmpty()),
            message = null,
            confirmLabel = stringResource(R.string.group_leave),
            onConfirm = {
                confirmingLeave = false
                model.leave()
            },
            onDismiss = { confirmingLeave = false },
            destructive = true,
        )
    }
}

/** A member with their role, and the options the caller's role allows on them. */
@Composable
private fun MemberRow(member: GroupMember, state: GroupUiState, model: GroupViewModel) {
    // Whether this member's options menu is open; each row keeps its own.
    var options by remember { mutableStateOf(false) }
    // The user gets no options on their own row.
    val me = member.userId == state.currentUserId
    // The caller's role comes from the group detail, not from the members list.
    val isOwner = state.detail?.myRole == GroupRole.OWNER
    // Only non-member roles are shown, as the enum name in lower case, giving "name · admin" for
    // an admin.
    GroupRow(member.displayName + if (member.role != GroupRole.MEMBER) " · " + member.role.name.lowercase() else "", "group.member.${member.userId}") {
        if (!me) {
            Box {
                IconButton(onClick = { options = true }) {
                    Icon(NibiIcons.EllipsisVertical, stringResource(R.string.group_member_options, member.displayName), tint = NibiColors.TextSecondary)
                }
                DropdownMenu(expanded = options, onDismissRequest = { options = false }) {
                    // Offered only when the member is neither a friend nor already requested.
                    if (member.userId !in state.friendIds && member.userId !in state.requestedIds) {
                        DropdownMenuItem(text = { Text(stringResource(R.string.group_add_friend)) }, onClick = { options = false; model.addFriend(member.userId) })
                    }
                    // Any manager can remove a non-owner, admins included. Only the owner can
                    // change roles or hand over ownership.
                    if (state.canManage && member.role != GroupRole.OWNER) {
                        if (isOwner) {
                            DropdownMenuItem(
                                text = { Text(stringResource(if (member.role == GroupRole.ADMIN) R.string.group_make_member else R.string.group_make_admin)) },
                                onClick = { options = false; if (member.role == GroupRole.ADMIN) model.demote(member.userId) else model.promote(member.userId) },
                            )
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.group_make_owner)) },
                                onClick = { options = false; model.transferOwnership(member.userId) },
                            )
                        }
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.group_remove_member), color = NibiColors.Danger) },
                            onClick = { options = false; model.remove(member.userId) },
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun GroupRow(label: String, tag: String, actions: @Composable () -> Unit) {
    // The label takes the remaining width, and the row's actions sit at its end.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp).testTag(tag),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, Modifier.weight(1f), color = NibiColors.TextPrimary, style = MaterialTheme.typography.bodyLarge)
        actions()
    }
}

@Composable
private fun FreeSizeNoticeText(text: String) {
    Text(text, Modifier.fillMaxWidth().padding(20.dp).testTag("group.free-size"), color = NibiColors.Warning, style = MaterialTheme.typography.bodySmall)
}

/**
 * The clip's label is the invite link string.
 */
private fun copy(context: Context, url: String) {
    val clipboard = context.getSystemService(ClipboardManager::class.java)
    // If the clipboard service is unavailable, nothing is copied.
    clipboard?.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.group_invite_link), url))
}
