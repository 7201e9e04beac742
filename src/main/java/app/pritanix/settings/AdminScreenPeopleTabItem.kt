/*
 * Renders a single item of a lazy list as one of six row layouts, chosen by the classId byte given
 * at construction. One instance carries the item list plus an untyped state and view model, and
 * each branch casts them to the types it needs, so classId and the objects passed in must match or
 * the casts throw ClassCastException. Every branch first records in dirty whether the item scope
 * and index changed, then either draws the item at index or skips its group. User actions are
 * forwarded to the cast view model or, in one layout, written into a shared MutableState.
 */
package app.pritanix.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.RowReveal
import app.pritanix.core.ui.asString
import app.pritanix.core.ui.nibi.NibiAvatar
import app.pritanix.core.ui.nibi.rememberLocalImage
import app.pritanix.domain.admin.AdminDashboards
import app.pritanix.domain.admin.AdminPerson
import app.pritanix.domain.admin.AnalyticsPlatform
import app.pritanix.domain.admin.Dashboard
import app.pritanix.domain.friend.FriendRequest
import app.pritanix.domain.friend.RequestDirection
import app.pritanix.domain.group.GroupRemoval
import app.pritanix.domain.invitation.Relationship
import app.pritanix.feature.conversations.ContactChoiceRow
import app.pritanix.feature.conversations.GroupUiState
import app.pritanix.feature.conversations.GroupViewModel
import app.pritanix.feature.conversations.MossPill
import app.pritanix.feature.conversations.NewGroupUiState
import app.pritanix.feature.conversations.NewGroupViewModel
import app.pritanix.feature.invitations.Card
import app.pritanix.feature.invitations.InviteViewModel
import app.pritanix.staging.R

/**
 * items is read by position only; state and viewModel hold different types per classId, for
 * example AdminUiState and AdminViewModel for 0, or a MutableState and an InviteViewModel for 4.
 */
class AdminScreenPeopleTabItem(
    private val items: List<*>,
    private val state: Any?,
    private val viewModel: Any?,
    private val classId: Byte,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    /**
     * Runs once per composed index; changed carries the caller's change bits, which are widened
     * into dirty before deciding whether this item must be drawn again.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        when (classId.toInt()) {
            0 -> {
                val adminUi = state as AdminUiState
                val adminModel = viewModel as AdminViewModel
            // When the caller left both scope bits clear, the composer is asked directly: 0x4
            // marks the scope as changed, 0x2 as unchanged.
            if ((dirty and 0x6) == 0) {
                dirty =
                    dirty or if (composer.changed(scope)) 0x4 else 0x2
            }
            // The same check for index uses the next bit pair: 0x20 when it changed, 0x10 when it
            // did not.
            if ((dirty and 0x30) == 0) {
                dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
            }
            // Masking with 0x93 skips work only when exactly 0x2, 0x10 and 0x80 are set and 0x1 is
            // clear; for example dirty 0x92 skips, 0x93 runs, and 0x94 (scope changed) masks to
            // 0x90 and runs.
            if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 0x1)) {
                val line = items[index] as AdminPerson
                // The question card replaces the row only when the pending question's userId
                // matches this person; every other row renders normally.
                val askingHere = adminUi.question?.takeIf { it.userId == line.userId }
                // revealed pairs a user id with a RowReveal, so a reveal applies only to the row
                // whose userId matches; no pair, or a different id, falls back to RowReveal.NONE.
                val youRevealedHere = adminUi.revealed?.takeIf { it.first == line.userId }?.second
                    ?: RowReveal.NONE
                if (askingHere != null) {
                    // A pending question for this person is shown in place of the row.
                    QuestionCard(
                        person = line,
                        question = askingHere,
                        working = adminUi.working,
                        onLength = { length, minutes ->
                            adminModel.chooseLength(length, minutes)
                        },
                        onCancel = { adminModel.cancelQuestion() },
                        onConfirm = { adminModel.confirmQuestion() },
                    )
                } else {
                    // Each callback captures this row's person, so the view model acts on the
                    // entry that was tapped rather than on a shared selection.
                    PersonRow(
                        person = line,
                        reveal = youRevealedHere,
                        onToggle = { day -> adminModel.toggleWeek(line, day) },
                        onFlagRule = { adminModel.saveFlagRule(line) },
                        onForceName = { adminModel.forceName(line) },
                        onAskLocation = { adminModel.askLocation(line) },
                    )
                }
            } else {
                // With nothing changed, the content already composed for this item is kept as it
                // is.
                composer.skipToGroupEnd()
            }
            }
            1 -> {
                // In this layout viewModel is a plain callback rather than a view model object;
                // tapping the pill passes it this relationship.
                val state = state as GroupUiState
                @Suppress("UNCHECKED_CAST")
                val actions = viewModel as (Relationship) -> Unit
            if ((dirty and 0x6) == 0) {
                dirty =
                    dirty or if (!composer.changed(scope)) 0x2 else 0x4
            }
            if ((dirty and 0x30) == 0) {
                dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
            }
            if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 0x1)) {
                val item = items[index] as Relationship
                // Membership of peerUserId in state.added decides both the pill label and its
                // emphasis below.
                val added = item.peerUserId in state.added
                Row(
                    modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    NibiAvatar(
                        item.peerDisplayName,
                        image = rememberLocalImage(state.avatars[item.peerUserId], 144),
                        size = 44.dp,
                    )
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            item.peerDisplayName,
                            color = NibiColors.TextPrimary,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        // An error line appears only when addErrors holds an entry for this peer;
                        // otherwise the column shows just the name.
                        state.addErrors[item.peerUserId]?.let { error ->
                            Text(
                                error.asString(),
                                color = NibiColors.Danger,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    val label =
                        stringResource(id = if (added) R.string.group_added else R.string.group_add)
                    // The pill stays emphasized until the peer is added: added false gives the
                    // group_add label with emphasis, added true gives group_added without it.
                    MossPill(
                        label = label,
                        emphasized = !added,
                        onClick = { actions(item) },
                    )
                }
            } else {
                composer.skipToGroupEnd()
            }

            }
            2 -> {
                val state = state as GroupUiState
                val actions = viewModel as GroupViewModel
            if ((dirty and 0x6) == 0) {
                dirty =
                    dirty or if (composer.changed(scope)) 0x4 else 0x2
            }
            if ((dirty and 0x30) == 0) {
                dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
            }
            if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 0x1)) {
                // Items in this layout are group removals, drawn with a smaller avatar and
                // secondary text colour.
                val removed = items[index] as GroupRemoval
                Row(
                    modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    NibiAvatar(removed.displayName, size = 36.dp)
                    Spacer(Modifier.width(12.dp))
                    Text(
                        removed.displayName,
                        Modifier.weight(1f),
                        color = NibiColors.TextSecondary,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // Once rejoin is allowed, only a static note is shown; otherwise a pill offers
                    // to call allowRejoin for this removal.
                    if (removed.rejoinAllowed) {
                        Text(
                            stringResource(R.string.group_can_rejoin),
                            color = NibiColors.TextMuted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    } else {
                        // Emphasis drops while state.busy is true, but the click handler still
                        // calls allowRejoin.
                        MossPill(
                            label = stringResource(R.string.group_allow_rejoin),
                            emphasized = !state.busy,
                            onClick = { actions.allowRejoin(removed) },
                        )
                    }
                }
            } else {
                composer.skipToGroupEnd()
            }

            }
            3 -> {
                val state = state as NewGroupUiState
                val actions = viewModel as NewGroupViewModel
            if ((dirty and 0x6) == 0) {
                dirty =
                    dirty or if (composer.changed(scope)) 0x4 else 0x2
            }
            if ((dirty and 0x30) == 0) {
                dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
            }
            if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 0x1)) {
                val item = items[index] as Relationship
                // Whether the contact is chosen comes from peerUserId being in state.selected;
                // tapping the row flips it through NewGroupViewModel.toggle.
                val chosen = item.peerUserId in state.selected
                ContactChoiceRow(
                    relationship = item,
                    chosen = chosen,
                    onToggle = { actions.toggle(item) },
                )
                // A divider follows every contact row, the last one included.
                HorizontalDivider(color = NibiColors.Border)
            } else {
                composer.skipToGroupEnd()
            }

            }
            4 -> {
            // In this layout the casts of state and viewModel happen only inside the drawing path,
            // after the change checks.
            if ((dirty and 0x6) == 0) {
                dirty =
                    dirty or if (composer.changed(scope)) 0x4 else 0x2
            }
            if ((dirty and 0x30) == 0) {
                dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
            }
            if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 0x1)) {
                val request = items[index] as FriendRequest
                // Blank display names, including ones made only of whitespace, are shown as the
                // common_someone string and also used for the avatar.
                val name = request.otherDisplayName.ifBlank { stringResource(R.string.common_someone) }
                @Suppress("UNCHECKED_CAST")
                val pendingCancel = state as MutableState<FriendRequest?>
                val inviteModel = viewModel as InviteViewModel
                Card {
                    Column(Modifier.padding(16.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            NibiAvatar(name, size = 34.dp)
                            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                                Text(name, style = MaterialTheme.typography.bodyLarge)
                                Text(
                                    stringResource(
                                        if (request.direction == RequestDirection.INCOMING) R.string.friends_check_wants_box
                                        else R.string.friends_check_waiting_box,
                                    ),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = NibiColors.TextMuted,
                                )
                            }
                        }
                        Row(Modifier.padding(top = 12.dp)) {
                            // Incoming requests get decline and accept pills, both calling decide
                            // with the request id; outgoing requests get only a cancel pill.
                            if (request.direction == RequestDirection.INCOMING) {
                                MossPill(
                                    label = stringResource(R.string.friends_decline),
                                    emphasized = false,
                                    onClick = { inviteModel.decide(request.id, accept = false) },
                                )
                                Spacer(Modifier.width(8.dp))
                                MossPill(
                                    label = stringResource(R.string.friends_accept),
                                    emphasized = true,
                                    onClick = { inviteModel.decide(request.id, accept = true) },
                                )
                            } else {
                                // Cancel does not reach the view model; it stores this request in
                                // pendingCancel for the observer of that state to handle.
                                MossPill(
                                    label = stringResource(R.string.friends_cancel_request),
                                    emphasized = false,
                                    onClick = { pendingCancel.value = request },
                                )
                            }
                        }
                    }
                }
            } else {
                composer.skipToGroupEnd()
            }


            }
            else -> {
            if ((dirty and 0x6) == 0) {
                dirty =
                    dirty or if (composer.changed(scope)) 0x4 else 0x2
            }
            if ((dirty and 0x30) == 0) {
                dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
            }
            if (composer.shouldExecute((dirty and 0x93) != 0x92, dirty and 0x1)) {
                // This branch handles every classId other than 0 to 4, treating the items as
                // Dashboard values.
                val one = items[index] as Dashboard
                val load = state as AdminDashboards
                val format = viewModel as DashboardFormat
                DashboardCard(
                    dashboard = one,
                    sharingPeople = load.sharingPeople,
                    groupMode = !one.filtered &&
                        load.platform != AnalyticsPlatform.ALL,
                    format = format,
                )
            } else {
                composer.skipToGroupEnd()
            }


            }
        }
    }
}
