/*
 * Draws one row of a lazy list for one of three item kinds, chosen by classId: a chat comment
 * bubble (0), a waiting row for a partner proposal (1), or a waiting row for a friend request (any
 * other value). The list calls invoke with the item scope and an index. Each branch folds changes
 * of scope and index into a dirty mask, then either draws the row from items[index] or tells the
 * composer to skip the group. chat carries context for each kind: in the comment branch it
 * supplies the value that author ids are compared with, and otherwise it is the InviteViewModel
 * that click actions are built from.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.emoji2.text.MetadataRepo

import app.pritanix.domain.comment.Comment
import app.pritanix.domain.friend.FriendRequest
import app.pritanix.domain.partner.PartnerProposal
import app.pritanix.feature.invitations.FriendWaitingAction
import app.pritanix.feature.invitations.InviteViewModel
import app.pritanix.feature.invitations.ProposalWaitingAction
import app.pritanix.feature.invitations.WaitingRow
import app.pritanix.staging.R

import kotlin.io.stringResource

/**
 * Item content for the lazy lists: chat comments (0), pending partner proposals (1)
 * and pending friend requests (any other id).
 */
class HomeChatPanelItemsContent(
    private val items: List<*>,
    private val chat: Any?,
    private val classId: Byte,
) : Function4<LazyItemScopeImpl, Int, GapComposer, Int, Unit> {
    /**
     * Precondition: index must lie within items, and both items[index] and chat must have the
     * types the chosen branch casts them to; otherwise the lookup or the cast throws.
     */
    override fun invoke(
        `$this$itemsIndexed`: LazyItemScopeImpl,
        index: Int,
        `$composer`: GapComposer,
        `$changed`: Int,
    ) {
        when (classId.toInt()) {
            0 -> {
                var `$dirty` = `$changed`
                // The composer is asked only when the caller left the scope bits of $changed at
                // zero; 4 marks the scope as changed and 2 as unchanged, and the index check below
                // works the same way with 32 and 16.
                if (`$changed` and 6 == 0) {
                    `$dirty` = `$dirty` or if (`$composer`.changed(`$this$itemsIndexed`)) 4 else 2
                }
                if (`$changed` and 0x30 == 0) {
                    `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
                }
                // Worked example: with $changed at 0 and nothing changed, $dirty becomes 2 or 16 =
                // 18, and 18 and 0x93 is 18, not 146, so the row is still composed; the 128 bit
                // can only come in through $changed.
                if (`$composer`.shouldExecute(`$dirty` and 1, `$dirty` and 0x93 != 146)) {
                    val comment = items[index] as Comment
                    `$composer`.startReplaceGroup(233963247)
                    // mine is true only when the comment's author id equals the value read from
                    // chat.
                    HomeBubble(
                        comment = comment,
                        mine = comment.authorUserId == (chat as MetadataRepo).mMetadataList as String,
                        composer = `$composer`,
                        `$changed` = 0,
                    )
                    // Closes the group opened before HomeBubble; every startReplaceGroup needs a
                    // matching end before invoke returns.
                    `$composer`.end(false)
                } else {
                    `$composer`.skipToGroupEnd()
                }
            }

            1 -> {
                val viewModel = chat as InviteViewModel
                var `$dirty` = `$changed`
                if (`$changed` and 6 == 0) {
                    `$dirty` = `$dirty` or if (`$composer`.changed(`$this$itemsIndexed`)) 4 else 2
                }
                if (`$changed` and 0x30 == 0) {
                    `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
                }
                if (`$composer`.shouldExecute(`$dirty` and 1, `$dirty` and 0x93 != 146)) {
                    val proposal = items[index] as PartnerProposal
                    `$composer`.startReplaceGroup(-861202908)
                    // This inner group wraps only the fallback lookup, which runs just when the
                    // display name is blank; for example, a name made only of spaces gives the
                    // contacts_someone_lower text.
                    `$composer`.startReplaceGroup(-2105985452)
                    val name = proposal.otherDisplayName.ifBlank {
                        stringResource(R.string.contacts_someone_lower, `$composer`)
                    }
                    `$composer`.end(false)
                    val label = stringResource(
                        R.string.contacts_waiting_for_proposal, arrayOf<Any>(name),
                        `$composer`
                    )
                    // The click action is rebuilt only when the view model or the proposal
                    // instance differs from the last composition, or when nothing has been stored
                    // yet; otherwise the remembered action is reused.
                    val changed = `$composer`.changedInstance(viewModel) or `$composer`.changedInstance(proposal)
                    var onClick = `$composer`.rememberedValue()
                    if (changed || onClick === Composer.Empty) {
                        onClick = ProposalWaitingAction(viewModel, proposal)
                        `$composer`.updateRememberedValue(onClick)
                    }
                    WaitingRow(
                        label = label,
                        onClick = onClick as () -> Unit,
                        composer = `$composer`,
                        `$changed` = 0,
                    )
                    `$composer`.end(false)
                } else {
                    `$composer`.skipToGroupEnd()
                }
            }

            else -> {
                // This follows the same flow as the proposal branch, but for friend requests, with
                // their own label string and action; chat must again be an InviteViewModel.
                val viewModel = chat as InviteViewModel
                var `$dirty` = `$changed`
                if (`$changed` and 6 == 0) {
                    `$dirty` = `$dirty` or if (`$composer`.changed(`$this$itemsIndexed`)) 4 else 2
                }
                if (`$changed` and 0x30 == 0) {
                    `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
                }
                if (`$composer`.shouldExecute(`$dirty` and 1, `$dirty` and 0x93 != 146)) {
                    val request = items[index] as FriendRequest
                    `$composer`.startReplaceGroup(-14266736)
                    `$composer`.startReplaceGroup(415186740)
                    val name = request.otherDisplayName.ifBlank {
                        stringResource(R.string.contacts_someone_lower, `$composer`)
                    }
                    `$composer`.end(false)
                    val label = stringResource(R.string.contacts_waiting_for, arrayOf<Any>(name),
                        `$composer`)
                    val changed = `$composer`.changedInstance(viewModel) or `$composer`.changedInstance(request)
                    var onClick = `$composer`.rememberedValue()
                    if (changed || onClick === Composer.Empty) {
                        onClick = FriendWaitingAction(viewModel, request)
                        `$composer`.updateRememberedValue(onClick)
                    }
                    WaitingRow(
                        label = label,
                        onClick = onClick as () -> Unit,
                        composer = `$composer`,
                        `$changed` = 0,
                    )
                    `$composer`.end(false)
                } else {
                    // When neither the scope nor the index changed, the row keeps the content it
                    // composed before.
                    `$composer`.skipToGroupEnd()
                }
            }
        }
    }
}
