/*
 * Renders the group invite-link card as a Compose column. At the top is a header row with a link
 * icon, a title and helper text. Below it come either copy, share and done buttons for a freshly
 * created link, or a create button, and then one row per active invitation showing how many people
 * joined, with a revoke action. Every layout node is emitted by hand with the same start,
 * set-properties, end sequence, so each startReusableNode and startReplaceGroup must stay paired
 * with its end call in nesting order. Button and revoke callbacks sit in the composer's remembered
 * slots and are rebuilt only when their captured inputs change, while the kind 1 path hands the
 * same arguments back to InviteLinkCard.
 */
package app.pritanix.feature.conversations

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.BlurKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.semantics.Role
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiIconsKt
import app.pritanix.domain.group.GroupInvitationSummary
import app.pritanix.feature.canvas.NewNoteScreenKtItemAction
import app.pritanix.staging.R
import kotlin.io.ByteStreamsKt

/**
 * Invite link card content: [kind] 0 draws the card body, 1 recomposes the whole card.
 */
class GroupScreenKtInviteLinkContent private constructor(
    private val kind: Byte,
    private val state: GroupUiState,
    private val onCreateLink: () -> Unit,
    private val onCopy: (String) -> Unit,
    private val onShare: (String) -> Unit,
    private val onDone: () -> Unit,
    private val onRevoke: (GroupInvitationSummary) -> Unit,
) : (Any?, Any?) -> Any? {

    /**
     * Kind 0 instance, the one that draws the card body when invoked with a composer and changed
     * flags.
     */
    constructor(
        state: GroupUiState,
        onCreateLink: () -> Unit,
        onCopy: (String) -> Unit,
        onShare: (String) -> Unit,
        onDone: () -> Unit,
        onRevoke: (GroupInvitationSummary) -> Unit,
    ) : this(0, state, onCreateLink, onCopy, onShare, onDone, onRevoke)

    /**
     * Kind 1 instance, which recomposes the whole card through InviteLinkCard with the captured
     * state and callbacks.
     */
    constructor(
        state: GroupUiState,
        onCreateLink: () -> Unit,
        onCopy: (String) -> Unit,
        onShare: (String) -> Unit,
        onDone: () -> Unit,
        onRevoke: (GroupInvitationSummary) -> Unit,
        i: Int,
    ) : this(1, state, onCreateLink, onCopy, onShare, onDone, onRevoke)

    /**
     * Both kinds expect p1 to be the GapComposer; kind 0 also reads p2 as the Int changed flags,
     * and any kind other than 0 takes the InviteLinkCard path.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        when (kind.toInt()) {
            0 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                val start = OffsetKt.Start_2
                val centerVertically = Alignment.CenterVertically
                // The body runs unless the low two bits of changed equal 2 and the composer allows
                // skipping; for example changed = 2 may skip to the group end, while 0 or 3 always
                // draws.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val companion = Modifier
                    // The outer column is padded by 16 on every side and stacks its children from
                    // the top, aligned to the start.
                    val modifier = OffsetKt.padding_3ABfNKs(companion, 16.0f)
                    val top = OffsetKt.Top
                    val horizontalStart = Alignment.Start
                    val columnPolicy = ColumnKt.columnMeasurePolicy(top, horizontalStart, composer, 0)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
                    // Each layout node follows the same order: start the node, create it on first
                    // insertion or reuse the existing one, set measure policy, composition locals
                    // and key hash, reconcile, then set the modifier; the node is closed later by
                    // end(true).
                    composer.startReusableNode()
                    val inserting = composer.inserting
                    val constructor = LayoutNode.Constructor
                    if (inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    val setResolvedLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater.set_impl(composer, localMap, setResolvedLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    Updater.set_impl(composer, hashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    val setModifier = ComposeUiNode.SetModifier
                    Updater.set_impl(composer, materialized, setModifier)
                    // Header row: items start-aligned horizontally and centered vertically, so the
                    // 22-unit icon lines up with the middle of the two text lines.
                    val rowPolicy = RowKt.rowMeasurePolicy(start, centerVertically, composer, 48)
                    val rowHashCode = composer.compositeKeyHashCode.hashCode()
                    val rowLocalMap = composer.currentCompositionLocalScope()
                    val rowModifier = ZIndexModifierKt.materializeModifier(composer, companion)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocalMap, setResolvedLocals)
                    Updater.set_impl(composer, rowHashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, rowModifier, setModifier)
                    val linkIcon = NibiIcons.Link
                    val moss = NibiColors.Moss
                    IconKt.Icon_ww6aTOc_2(linkIcon, null, SizeKt.size_3ABfNKs(companion, 22.0f), moss, composer, 432, 0)
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 12.0f))
                    // Weight 1 with fill true makes the text column take whatever row width
                    // remains after the 22-unit icon and the 12-unit spacer.
                    val weight = LayoutWeightElement(1.0f, true)
                    val textColumnPolicy = ColumnKt.columnMeasurePolicy(top, horizontalStart, composer, 0)
                    val textColumnHashCode = composer.compositeKeyHashCode.hashCode()
                    val textColumnLocalMap = composer.currentCompositionLocalScope()
                    val textColumnModifier = ZIndexModifierKt.materializeModifier(composer, weight)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, textColumnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, textColumnLocalMap, setResolvedLocals)
                    Updater.set_impl(composer, textColumnHashCode, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, textColumnModifier, setModifier)
                    val title = ByteStreamsKt.stringResource(R.string.group_invite_link, composer)
                    val localTypography = TypographyKt.LocalTypography
                    // Typography is read from the composition local at each use, so the text
                    // follows the theme in scope.
                    val titleMedium = (composer.consume(localTypography) as Typography).titleMedium
                    TextKt.Text_Nvy7gAk(
                        title, null, NibiColors.TextPrimary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        titleMedium, composer, 0, 0, 131066
                    )
                    val helper = ByteStreamsKt.stringResource(R.string.group_invite_link_helper, composer)
                    val bodySmall = (composer.consume(localTypography) as Typography).bodySmall
                    TextKt.Text_Nvy7gAk(
                        helper, null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        bodySmall, composer, 0, 0, 131066
                    )
                    // Closes the text column and then the header row, in reverse order of opening.
                    composer.end(true)
                    composer.end(true)
                    OffsetKt.Spacer(composer, SizeKt.size_3ABfNKs(companion, 12.0f))
                    val state = state
                    // A non-null freshLink switches the card into its post-creation state with
                    // copy, share and done buttons; null shows the create button instead.
                    val freshLink = state.freshLink
                    val empty = Composer.Empty
                    if (freshLink != null) {
                        // The two branches use different replace-group keys so the composer does
                        // not reuse one branch's slots for the other.
                        composer.startReplaceGroup(-1088711021)
                        // Buttons are spaced 8 apart and each carries weight 1, so they split the
                        // width equally; on a 320-wide row each gets (320 − 2×8) / 3 ≈ 101.3.
                        val buttonsPolicy = RowKt.rowMeasurePolicy(
                            Arrangement.SpacedAligned(
                                8.0f, true,
                                `ZslControlImpl$$ExternalSyntheticLambda1`(16)
                            ), Alignment.Top,
                            composer, 6
                        )
                        val buttonsHashCode = composer.compositeKeyHashCode.hashCode()
                        val buttonsLocalMap = composer.currentCompositionLocalScope()
                        val buttonsModifier = ZIndexModifierKt.materializeModifier(composer, companion)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, buttonsPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, buttonsLocalMap, setResolvedLocals)
                        Updater.set_impl(composer, buttonsHashCode, setCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, buttonsModifier, setModifier)
                        val copyLabel = ByteStreamsKt.stringResource(R.string.group_link_copy, composer)
                        val copy = onCopy
                        // The copy callback is rebuilt only when onCopy or the link text changes,
                        // so a newly created link is not copied through a callback holding the
                        // previous one.
                        val copyChanged = composer.changed(copy) or composer.changed(freshLink)
                        var copyAction = composer.rememberedValue()
                        if (copyChanged || copyAction === empty) {
                            copyAction = GroupScreenKtLinkAction(copy, freshLink, 0)
                            composer.updateRememberedValue(copyAction)
                        }
                        NibiIconsKt.NibiSecondaryButton_wqdebIU(
                            copyLabel, copyAction as Function0<*>,
                            LayoutWeightElement(1.0f, true), false, false,
                            NibiIcons.Copy, 0L, 0L, null, composer, 0, 472
                        )
                        // Remembered slots are positional: the share callback reads the slot after
                        // the copy one, so the order of these remember blocks must stay fixed.
                        val shareLabel = ByteStreamsKt.stringResource(R.string.common_share, composer)
                        val share = onShare
                        val shareChanged = composer.changed(share) or composer.changed(freshLink)
                        var shareAction = composer.rememberedValue()
                        if (shareChanged || shareAction === empty) {
                            // Kind 1 of GroupScreenKtLinkAction passes the same link text to
                            // onShare.
                            shareAction = GroupScreenKtLinkAction(share, freshLink, 1)
                            composer.updateRememberedValue(shareAction)
                        }
                        NibiIconsKt.NibiSecondaryButton_wqdebIU(
                            shareLabel, shareAction as Function0<*>,
                            LayoutWeightElement(1.0f, true), false, false,
                            NibiIcons.Share, 0L, 0L, null, composer, 0, 472
                        )
                        val doneLabel = ByteStreamsKt.stringResource(R.string.group_link_done, composer)
                        val doneWeight = LayoutWeightElement(1.0f, true)
                        // Done passes the caller's onDone straight through since it captures no
                        // per-link data, so nothing is remembered for it.
                        NibiIconsKt.NibiSecondaryButton_wqdebIU(
                            doneLabel, onDone, doneWeight, false, false, null, 0L, 0L, null,
                            composer, 0, 504
                        )
                        // end(true) closes the button row node and end(false) the replace group
                        // opened for this branch.
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1087828885)
                        val createLabel = ByteStreamsKt.stringResource(R.string.group_create_link, composer)
                        // The create button is disabled while state.busy is true, so a request in
                        // flight cannot be started again from here.
                        val enabled = !state.busy
                        val fullWidth = SizeKt.fillMaxWidth(companion, 1.0f)
                        NibiIconsKt.NibiPrimaryButton(createLabel, onCreateLink, fullWidth, enabled, false, null, null, composer, 384, 112)
                        composer.end(false)
                    }
                    // Wraps the list of link rows in its own replace group, closed after the loop.
                    composer.startReplaceGroup(1488941577)
                    // Only invitations whose active flag is set get a row; an empty or
                    // all-inactive list draws nothing below the buttons.
                    val links = state.links as Iterable<*>
                    val activeLinks = ArrayList<Any?>()
                    for (link in links) {
                        if ((link as GroupInvitationSummary).active) {
                            activeLinks.add(link)
                        }
                    }
                    val size = activeLinks.size
                    var i = 0
                    while (i < size) {
                        val item = activeLinks[i]
                        i++
                        val summary = item as GroupInvitationSummary
                        // Each link row fills the width and has a top padding of 8 to separate it
                        // from the element above.
                        val linkRowModifier = OffsetKt.`padding_qDBjuR0$default`(
                            SizeKt.fillMaxWidth(companion, 1.0f),
                            0.0f, 8.0f, 0.0f, 0.0f, 13
                        )
                        val linkRowPolicy = RowKt.rowMeasurePolicy(start, centerVertically, composer, 48)
                        val linkRowHashCode = composer.compositeKeyHashCode.hashCode()
                        val linkRowLocalMap = composer.currentCompositionLocalScope()
                        val linkRowMaterialized = ZIndexModifierKt.materializeModifier(composer, linkRowModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, linkRowPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, linkRowLocalMap, setResolvedLocals)
                        Updater.set_impl(composer, linkRowHashCode, setCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, linkRowMaterialized, setModifier)
                        val acceptanceCount = summary.acceptanceCount
                        val joined: String
                        // Zero acceptances use a dedicated string; otherwise the count is both the
                        // plural quantity and the format argument, so 3 selects the plural form
                        // for 3 and inserts 3. Each branch has its own replace group.
                        if (acceptanceCount == 0) {
                            composer.startReplaceGroup(-1545048197)
                            joined = ByteStreamsKt.stringResource(R.string.group_link_nobody, composer)
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(-1545046512)
                            joined = ByteStreamsKt.pluralStringResource(
                                R.plurals.group_link_joined, acceptanceCount,
                                arrayOf<Any>(acceptanceCount), composer
                            )
                            composer.end(false)
                        }
                        // The joined phrase is inserted as the only argument of the row text.
                        val rowText = ByteStreamsKt.stringResource(R.string.group_link_row, arrayOf<Any>(joined), composer)
                        val rowTypography = TypographyKt.LocalTypography
                        val bodyMedium = (composer.consume(rowTypography) as Typography).bodyMedium
                        val secondary = NibiColors.TextSecondary
                        // Weight 1 lets the row text take the free width, pushing the revoke label
                        // to the row's end.
                        TextKt.Text_Nvy7gAk(
                            rowText, LayoutWeightElement(1.0f, true), secondary, 0L, null, 0L, null, 0L, 0,
                            false, 0, 0, bodyMedium, composer, 0, 0, 131064
                        )
                        val revokeLabel = ByteStreamsKt.stringResource(R.string.group_link_revoke, composer)
                        val labelLarge = (composer.consume(rowTypography) as Typography).labelLarge
                        val danger = NibiColors.Danger
                        // The label is clipped to an 8-radius rounded shape before clickable, so
                        // the press indication follows that shape; the padding of 8 comes after
                        // clickable, so the touch area includes it.
                        val clipped = BlurKt.clip(companion, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(8.0f))
                        val role = Role.Button
                        val revoke = onRevoke
                        // Rebuilt when onRevoke or the summary instance changes, so each row's
                        // action refers to its own invitation.
                        val revokeChanged = composer.changed(revoke) or composer.changedInstance(summary)
                        var revokeAction = composer.rememberedValue()
                        if (revokeChanged || revokeAction === empty) {
                            revokeAction = NewNoteScreenKtItemAction(revoke, summary, 14)
                            composer.updateRememberedValue(revokeAction)
                        }
                        TextKt.Text_Nvy7gAk(
                            revokeLabel,
                            OffsetKt.padding_3ABfNKs(
                                ImageKt.`clickable_oSLSa3U$default`(
                                    clipped, false, null,
                                    role, revokeAction as Function0<*>, 11
                                ), 8.0f
                            ), danger, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                            labelLarge, composer, 0, 0, 131064
                        )
                        // Closes this link row node; the loop opens and closes one node per active
                        // link.
                        composer.end(true)
                    }
                    // end(false) closes the link-list group and end(true) the outer column.
                    composer.end(false)
                    composer.end(true)
                } else {
                    // Skipping leaves the previous output of this group in place.
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val composer = p1 as GapComposer
                // Calls InviteLinkCard with the changed flags derived from 1 through
                // updateChangedFlags rather than with caller-supplied flags.
                val updateChangedFlags = Updater.updateChangedFlags(1)
                HomeChatKt.InviteLinkCard(state, onCreateLink, onCopy, onShare, onDone, onRevoke, composer, updateChangedFlags)
                return unit
            }
        }
    }
}
