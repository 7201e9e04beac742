/*
 * Stores the arguments of one of two Compose content lambdas and replays them when the composer
 * calls invoke with a composer and a change mask. Each constructor writes its arguments into the
 * same shared fields and sets classId. invoke then casts those fields back to the types its branch
 * needs. Branch 0 forwards everything to CutAlign.FrameWheel. Any other value builds a rounded,
 * clickable contact card by emitting layout nodes directly. Every node and replace group the card
 * opens must be closed in reverse order before invoke returns, so the start and end calls below
 * must stay paired on every path.
 */
package app.pritanix.feature.canvas

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.`Arrangement$SpacedAligned`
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
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.BlurKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.compose.ui.node.LayoutNode

import app.pritanix.MainActivityOutlines
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.AttentionDotKt
import app.pritanix.core.ui.QrCodeKt
import app.pritanix.core.ui.RowReveal
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiIconsKt
import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.invitation.Relationship
import app.pritanix.domain.partner.PartnerProposal
import app.pritanix.feature.invitations.InviteScreenProposalAction
import app.pritanix.feature.invitations.QrScannerKt
import app.pritanix.settings.AdminScreenActions
import app.pritanix.staging.R

import java.util.ArrayList

import kotlin.io.ByteStreamsKt

/**
 * Composable content shared by two call sites: 0 renders the frame wheel, 1 renders a contact row
 * with an optional partner proposal.
 */
class FrameWheelLambda4 : Function2<Any?, Any?, Any?> {
    /**
     * Chooses the branch in invoke. The proposal constructor sets 1 and the frame-wheel
     * constructor sets 0, and invoke treats any value other than 0 as the contact card.
     */
    val classId: Byte
    /**
     * The fields from subject to trailing change type with classId. subject is the frame list or
     * the PartnerProposal, mode is the FrameStyle or the RowReveal, payload is onExplore or the
     * Relationship, label is the text or the avatar, secondaryAction is onExploreLock or
     * onDecline, and trailing is the trailing text or onAccept. A cast of the wrong shape throws
     * in invoke.
     */
    val subject: Any?
    val mode: Enum<*>?
    val onToggle: Function1<*, *>?
    val onOpen: Function0<*>?
    val payload: Any?
    val label: String?
    val busy: Boolean
    /**
     * Both constructors store busy, proposalSent and partnered unchanged. In the card they choose
     * the status line, decide whether the partner badge shows, and enable or disable the answer
     * buttons.
     */
    val proposalSent: Boolean
    val partnered: Boolean
    val secondaryAction: Function<*>?
    val trailing: Any?

    constructor(
        proposal: PartnerProposal?,
        reveal: RowReveal?,
        onToggle: Function1<*, *>?,
        onOpen: Function0<*>?,
        relationship: Relationship?,
        avatar: String?,
        busy: Boolean,
        proposalSent: Boolean,
        partnered: Boolean,
        onDecline: Function1<*, *>?,
        onAccept: Function1<*, *>?,
    ) {
        // Card branch. proposal may be null, but invoke casts reveal and relationship to non-null
        // types. Both must therefore be non-null whenever the card is composed.
        classId = 1
        subject = proposal
        mode = reveal
        this.onToggle = onToggle
        this.onOpen = onOpen
        payload = relationship
        label = avatar
        this.busy = busy
        this.proposalSent = proposalSent
        this.partnered = partnered
        secondaryAction = onDecline
        trailing = onAccept
    }

    /**
     * Frame-wheel branch. Its parameters arrive in a different order from the card constructor and
     * are spread over the same shared fields.
     */
    constructor(
        list: ArrayList<*>?,
        style: FrameStyle?,
        busy: Boolean,
        proposalSent: Boolean,
        partnered: Boolean,
        onToggle: Function1<*, *>?,
        onOpen: Function0<*>?,
        onExplore: Function0<*>?,
        text: String?,
        onExploreLock: Function0<*>?,
        trailingText: String?,
        changed: Int,
    ) {
        classId = 0
        subject = list
        mode = style
        this.busy = busy
        this.proposalSent = proposalSent
        this.partnered = partnered
        this.onToggle = onToggle
        this.onOpen = onOpen
        payload = onExplore
        label = text
        secondaryAction = onExploreLock
        trailing = trailingText
    }

    /**
     * The composer calls this with the composer and the change mask. Both arrive untyped and are
     * cast per branch, and every path returns Unit.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val unit = Unit
        when (classId.toInt()) {
            0 -> {
                val list = subject as ArrayList<*>?
                val style = mode as FrameStyle?
                val onExplore = payload as Function0<*>?
                val onExploreLock = secondaryAction as Function0<*>?
                val trailingText = trailing as String?
                val composer = composerArg as GapComposer
                // This branch ignores changedArg. FrameWheel instead receives the mask returned by
                // Updater.updateChangedFlags(1) as its change flags.
                val updateChangedFlags = Updater.updateChangedFlags(1)
                CutAlign.FrameWheel(
                    list, style, busy, proposalSent, partnered, onToggle, onOpen, onExplore, label,
                    onExploreLock, trailingText, composer, updateChangedFlags
                )
                return unit
            }
            else -> {
                // proposal stays nullable because it drives three choices below: the background,
                // the status text and the answer buttons.
                val proposal = subject as PartnerProposal?
                val reveal = mode as RowReveal
                val relationship = payload as Relationship
                val onDecline = secondaryAction as Function1<*, *>?
                val onAccept = trailing as Function1<*, *>?
                val composer = composerArg as GapComposer
                // The mask must be a boxed Int; any other type throws here.
                val changed = changedArg as Int
                // The body runs unless the low two bits of changed equal 2 and the composer allows
                // skipping. For example, changed = 2 passes false and may skip, while 0, 1 or 3
                // passes true and forces the body to run.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val companion = `Modifier$Companion`.`$$INSTANCE`
                    // Modifier order matters. The card is clipped to 16 dp corners, painted, made
                    // clickable, then padded by 12 dp. As a result the tap area includes the
                    // padding, and the background stays inside the rounded shape.
                    val clipped = BlurKt.clip(
                        SizeKt.fillMaxWidth(companion, 1.0f),
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(16.0f)
                    )
                    val background: Long
                    // With an incoming proposal, the background is the partner attention color
                    // with alpha set to a quarter of the pulsing value from rememberPulseAlpha. A
                    // pulse of 1.0 gives 0.25, and a pulse of 0.4 gives 0.1. Without a proposal
                    // the background is the plain surface color.
                    if (proposal != null) {
                        composer.startReplaceGroup(539681509)
                        val attention = AttentionDotKt.PartnerAttention
                        background = Color.`copy_wmQWz5c$default`(
                            QrCodeKt.rememberPulseAlpha(0, 7, composer) * 0.25f, attention
                        )
                        composer.end(false)
                    } else {
                        // The empty group gives this branch its own slot. Switching between the
                        // proposal and no-proposal cases then replaces slot contents instead of
                        // misreading them.
                        composer.startReplaceGroup(539684002)
                        composer.end(false)
                        background = NibiColors.Surface
                    }
                    val withBackground = ImageKt.background_bw27NRU(clipped, background, ColorKt.RectangleShape)
                    val toggle = onToggle
                    val open = onOpen
                    // The click handler is remembered. It is rebuilt only when the reveal ordinal,
                    // onToggle or onOpen change, or on first composition while the slot still
                    // holds Composer.Empty. Otherwise recomposition reuses the same instance.
                    val clickChanged = composer.changed(reveal.ordinal) or composer.changed(toggle) or
                        composer.changed(open)
                    var onClick = composer.rememberedValue()
                    val empty = `Composer$Companion`.Empty
                    if (clickChanged || onClick === empty) {
                        onClick = AdminScreenActions(reveal, toggle, open, 5.toByte())
                        composer.updateRememberedValue(onClick)
                    }
                    val cardModifier = OffsetKt.padding_VpY3zN4(
                        ImageKt.`clickable_oSLSa3U$default`(withBackground, false, null, null, onClick as Function0<*>, 15),
                        12.0f, 12.0f
                    )
                    val top = OffsetKt.Top
                    val start = `Alignment$Companion`.Start
                    // Emits the card column node in this order: start a reusable node, create it
                    // on insertion or reuse the existing one, set the measure policy, the
                    // composition locals and the key hash, reconcile, and finally set the
                    // modifier. The node stays open until the last end(true) of the card.
                    val columnPolicy = ColumnKt.columnMeasurePolicy(top, start, composer, 0)
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val columnModifier = ZIndexModifierKt.materializeModifier(composer, cardModifier)
                    composer.startReusableNode()
                    val constructor = LayoutNode.Constructor
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = `ComposeUiNode$Companion`.SetMeasurePolicy
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = `ComposeUiNode$Companion`.SetResolvedCompositionLocals
                    Updater.set_impl(composer, columnLocals, setLocals)
                    val setKeyHash = `ComposeUiNode$Companion`.SetCompositeKeyHash
                    Updater.set_impl(composer, columnHash, setKeyHash)
                    Updater.reconcile_impl(composer)
                    val setModifier = `ComposeUiNode$Companion`.SetModifier
                    Updater.set_impl(composer, columnModifier, setModifier)

                    // Header row: avatar, name with status, chevron
                    val centerVertically = `Alignment$Companion`.CenterVertically
                    val rowStart = OffsetKt.Start_2
                    // The header row places its children left to right and centers them
                    // vertically. It stays open until after the chevron icon.
                    val rowPolicy = RowKt.rowMeasurePolicy(rowStart, centerVertically, composer, 48)
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowModifier = ZIndexModifierKt.materializeModifier(composer, companion)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, rowLocals, setLocals)
                    `ClickableKt$$ExternalSyntheticOutline0`.m(rowHash, composer, setKeyHash, composer)
                    Updater.set_impl(composer, rowModifier, setModifier)
                    // The avatar is drawn at size 48 from the peer display name and the label
                    // field, which holds the avatar string passed to the card constructor.
                    QrScannerKt.Avatar(relationship.peerDisplayName, label, 48, composer, 384)
                    OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 14.0f))
                    // Weight 1 with fill true makes the name column take all width left after the
                    // avatar, the 14 dp spacer and the chevron. This pushes the chevron to the
                    // right edge.
                    val nameWeight = LayoutWeightElement(1.0f, true)
                    val namePolicy = ColumnKt.columnMeasurePolicy(top, start, composer, 0)
                    val nameHash = composer.compositeKeyHashCode.hashCode()
                    val nameLocals = composer.currentCompositionLocalScope()
                    val nameModifier = ZIndexModifierKt.materializeModifier(composer, nameWeight)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, namePolicy, setMeasurePolicy)
                    Updater.set_impl(composer, nameLocals, setLocals)
                    `ClickableKt$$ExternalSyntheticOutline0`.m(nameHash, composer, setKeyHash, composer)
                    Updater.set_impl(composer, nameModifier, setModifier)
                    val peerDisplayName = relationship.peerDisplayName
                    val typography = TypographyKt.LocalTypography
                    // Typography is read from LocalTypography at this point, so a theme change
                    // recomposes the title with the new style.
                    val titleMedium = (composer.consume(typography) as Typography).titleMedium
                    TextKt.Text_Nvy7gAk(
                        peerDisplayName, null, NibiColors.TextPrimary, 0L, null, 0L, null, 0L, 0,
                        false, 0, 0, titleMedium, composer, 0, 0, 131066
                    )
                    val working = busy
                    // Status precedence: busy beats an incoming proposal, which beats a sent
                    // proposal. For example, busy false, proposal null and proposalSent true give
                    // the proposal-sent string. With all three absent, the status is null.
                    val status: String?
                    if (working) {
                        status = MainActivityOutlines.replaceGroupString(
                            composer, -801212110, R.string.common_working, composer, false
                        )
                    } else if (proposal != null) {
                        status = MainActivityOutlines.replaceGroupString(
                            composer, -801209286, R.string.contacts_wants_partner, composer, false
                        )
                    } else if (!proposalSent) {
                        // No status. An empty group is opened and closed so this case still takes
                        // a distinct slot from the string cases.
                        composer.startReplaceGroup(932492146)
                        composer.end(false)
                        status = null
                    } else {
                        status = MainActivityOutlines.replaceGroupString(
                            composer, -801206246, R.string.contacts_proposal_sent, composer, false
                        )
                    }
                    // The partner badge shows only when partnered is true and no status was
                    // chosen. Being busy or having any pending proposal hides it.
                    if (partnered && status == null) {
                        composer.startReplaceGroup(932597640)
                        val badgePolicy = RowKt.rowMeasurePolicy(rowStart, centerVertically, composer, 48)
                        val badgeHash = composer.compositeKeyHashCode.hashCode()
                        val badgeLocals = composer.currentCompositionLocalScope()
                        val badgeModifier = ZIndexModifierKt.materializeModifier(composer, companion)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, badgePolicy, setMeasurePolicy)
                        Updater.set_impl(composer, badgeLocals, setLocals)
                        `ClickableKt$$ExternalSyntheticOutline0`.m(badgeHash, composer, setKeyHash, composer)
                        Updater.set_impl(composer, badgeModifier, setModifier)
                        val heart = NibiIcons.`HeartFilled$delegate`.getValue() as ImageVector
                        val partnerColor = NibiColors.Partner
                        // The 12 dp filled heart in the partner color sits before a 4 dp gap and
                        // the partner label.
                        IconKt.Icon_ww6aTOc_2(
                            heart, null, SizeKt.size_3ABfNKs(companion, 12.0f), partnerColor, composer, 432, 0
                        )
                        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 4.0f))
                        val partnerText = ByteStreamsKt.stringResource(R.string.invite_choice_partner, composer)
                        val bodySmall = (composer.consume(typography) as Typography).bodySmall
                        TextKt.Text_Nvy7gAk(
                            partnerText, null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0, false, 0,
                            0, bodySmall, composer, 0, 0, 131066
                        )
                        // The first end closes the badge row node, and the second closes its
                        // replace group.
                        composer.end(true)
                        composer.end(false)
                    } else {
                        // Otherwise the status, if any, is shown as small secondary text. With no
                        // status an empty group is opened instead, and both paths close at the
                        // shared end below.
                        if (status != null) {
                            composer.startReplaceGroup(933353885)
                            val bodySmall = (composer.consume(typography) as Typography).bodySmall
                            TextKt.Text_Nvy7gAk(
                                status, null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0, false,
                                0, 0, bodySmall, composer, 0, 0, 131066
                            )
                        } else {
                            composer.startReplaceGroup(901717207)
                        }
                        composer.end(false)
                    }
                    // Closes the name column, so the chevron becomes the last child of the header
                    // row.
                    composer.end(true)
                    val chevronRight = NibiIcons.getChevronRight()
                    val chevronColor = NibiColors.TextSecondary
                    IconKt.Icon_ww6aTOc_2(
                        chevronRight, null, SizeKt.size_3ABfNKs(companion, 20.0f), chevronColor, composer,
                        432, 0
                    )
                    // Closes the header row node; everything after this is a child of the card
                    // column.
                    composer.end(true)

                    // Proposal answer buttons
                    if (proposal != null) {
                        composer.startReplaceGroup(-1387212213)
                        OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, 12.0f))
                        val buttonsPolicy = RowKt.rowMeasurePolicy(
                            `Arrangement$SpacedAligned`(
                                10.0f, true,
                                `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())
                            ),
                            `Alignment$Companion`.Top,
                            composer, 6
                        )
                        val buttonsHash = composer.compositeKeyHashCode.hashCode()
                        val buttonsLocals = composer.currentCompositionLocalScope()
                        val buttonsModifier = ZIndexModifierKt.materializeModifier(composer, companion)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        Updater.set_impl(composer, buttonsPolicy, setMeasurePolicy)
                        Updater.set_impl(composer, buttonsLocals, setLocals)
                        `ClickableKt$$ExternalSyntheticOutline0`.m(buttonsHash, composer, setKeyHash, composer)
                        Updater.set_impl(composer, buttonsModifier, setModifier)
                        val notNow = ByteStreamsKt.stringResource(R.string.common_not_now, composer)
                        // Both buttons are disabled whenever busy is true and enabled otherwise.
                        val enabled = !working
                        val declineWeight = LayoutWeightElement(1.0f, true)
                        // Each button handler is remembered and rebuilt only when its callback or
                        // the proposal instance changes. Decline and accept use separate
                        // remembered slots that are read in this fixed order, so reordering them
                        // would swap the cached handlers.
                        val declineChanged = composer.changed(onDecline) or composer.changedInstance(proposal)
                        var declineClick = composer.rememberedValue()
                        if (declineChanged || declineClick === empty) {
                            // Decline wraps onDecline and the proposal with selector 0. Accept
                            // wraps onAccept and the proposal with selector 1.
                            declineClick = InviteScreenProposalAction(onDecline, proposal, 0.toByte())
                            composer.updateRememberedValue(declineClick)
                        }
                        NibiIconsKt.NibiSecondaryButton_wqdebIU(
                            notNow, declineClick as Function0<*>, declineWeight, enabled, false, null, 0L,
                            0L, null, composer, 0, 496
                        )
                        val bePartners = ByteStreamsKt.stringResource(R.string.contacts_be_partners, composer)
                        // Both buttons have weight 1 and fill, so they split the row's width
                        // equally after the 10 dp gap.
                        val acceptWeight = LayoutWeightElement(1.0f, true)
                        val acceptChanged = composer.changed(onAccept) or composer.changedInstance(proposal)
                        var acceptClick = composer.rememberedValue()
                        if (acceptChanged || acceptClick === empty) {
                            acceptClick = InviteScreenProposalAction(onAccept, proposal, 1.toByte())
                            composer.updateRememberedValue(acceptClick)
                        }
                        NibiIconsKt.NibiPrimaryButton(
                            bePartners, acceptClick as Function0<*>, acceptWeight, enabled, false, null, null, composer,
                            0, 112
                        )
                        // Closes the buttons row node.
                        composer.end(true)
                    } else {
                        composer.startReplaceGroup(-1419392879)
                    }
                    // Closes whichever replace group the proposal check opened, either the buttons
                    // group or the empty one.
                    composer.end(false)
                    // Closes the card column node opened at the top of the card.
                    composer.end(true)
                } else {
                    // Nothing relevant changed and skipping is allowed, so the composer keeps the
                    // card emitted last time.
                    composer.skipToGroupEnd()
                }
                // Both the skipped and the composed card paths return Unit, matching the
                // frame-wheel branch.
                return unit
            }
        }
    }
}
