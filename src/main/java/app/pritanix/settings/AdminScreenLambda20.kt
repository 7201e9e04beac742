/*
 * Packs the arguments for one of four composable bodies into a single two-argument function
 * object, so a caller can hand it over as composable content. Each secondary constructor fixes a
 * classId and places its arguments into the shared slots first to fifth plus flag. invoke reads
 * those slots back with casts in the layout that the same classId expects. Three bodies forward
 * straight to a screen composable. The classId 2 body builds a confirmation layout itself: it
 * emits row and column layout nodes on the composer and picks texts and the confirm button from
 * the ContactQuestion value. invoke expects the composer as p1 and, for classId 2 only, the
 * changed bits as an Int in p2.
 */
package app.pritanix.settings

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.unit.dp
import androidx.emoji2.text.MetadataRepo

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIconsKt
import app.pritanix.domain.admin.AdminPerson
import app.pritanix.domain.invitation.Relationship
import app.pritanix.feature.conversations.HomeChatDraft
import app.pritanix.feature.conversations.HomeChatKt
import app.pritanix.feature.conversations.HomeTile
import app.pritanix.feature.invitations.ContactQuestion
import app.pritanix.feature.invitations.QrScannerKt
import app.pritanix.staging.R

import kotlin.io.ByteStreamsKt

// Composable content shared by several screens; classId selects which body runs with the captured values.
class AdminScreenLambda20 private constructor(
    private val classId: Int,
    private val first: Any?,
    private val second: Any?,
    private val flag: Boolean,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
) : Function2<Any?, Any?, Unit> {
    /**
     * Builds the admin question card as classId 0, with enabled kept in flag and the three
     * callbacks in third to fifth.
     */
    constructor(person: AdminPerson, question: AdminQuestion, enabled: Boolean, onSetClaim: Function2<String, String?, Unit>, onSetBanned: Function0<Unit>, onDeleteUser: Function0<Unit>, changed: Int) : this(0, person, question, enabled, onSetClaim, onSetBanned, onDeleteUser)
    /**
     * classId 3 is not matched by number in invoke and lands in its else branch; the slot order
     * here (question third, onConfirm fourth, onDismiss fifth) is exactly what that branch casts
     * back.
     */
    constructor(relationship: Relationship, name: String, proposing: ContactQuestion, confirmed: Boolean, onConfirm: Function0<Unit>, onDismiss: Function0<Unit>, changed: Int) : this(3, relationship, name, confirmed, proposing, onConfirm, onDismiss)
    /**
     * classId 1; isActive goes into flag, so repo, draft and modifier shift into third to fifth
     * rather than following the parameter order.
     */
    constructor(tile: HomeTile, text: String, repo: MetadataRepo, draft: HomeChatDraft, isActive: Boolean, modifier: Modifier, changed: Int) : this(1, tile, text, isActive, repo, draft, modifier)
    /**
     * classId 2, the confirmation layout built inline below; onDismiss feeds the cancel button and
     * onConfirm feeds the send or delete button.
     */
    constructor(name: String, email: String, proposing: ContactQuestion, onDismiss: Function0<Unit>, onConfirm: Function0<Unit>, confirmed: Boolean) : this(2, name, email, confirmed, proposing, onDismiss, onConfirm)

    @Suppress("UNCHECKED_CAST")
    override operator fun invoke(p1: Any?, p2: Any?) {
        // Every slot is cast back to the type its constructor stored, so pairing a classId with
        // another constructor's slot layout fails with ClassCastException here.
        when (this.classId) {
            0 -> {
                val person = first as AdminPerson
                val question = second as AdminQuestion
                val onSetClaim = third as Function2<String, String?, Unit>
                val onSetBanned = fourth as Function0<Unit>
                val onDeleteUser = fifth as Function0<Unit>
                val composer = p1 as GapComposer
                // Passes the stored flag on as the card's enabled argument, and fresh changed
                // flags instead of anything from p2.
                AppInfoKt.QuestionCard(person, question, flag, onSetClaim, onSetBanned, onDeleteUser, composer, Updater.updateChangedFlags(1))
            }

            1 -> {
                val tile = first as HomeTile
                val text = second as String
                val repo = third as MetadataRepo
                val draft = fourth as HomeChatDraft
                val modifier = fifth as Modifier
                val composer = p1 as GapComposer
                // The flag slot comes back here as isActive; like classId 0, this branch ignores
                // p2.
                HomeChatKt.HomeChatPanel(tile, text, repo, draft, flag, modifier, composer, Updater.updateChangedFlags(513))
            }

            2 -> {
                // Confirmation body: avatar with question and explanation, then cancel and confirm buttons.
                val name = first as String
                val email = second as String
                val question = third as ContactQuestion
                val onDismiss = fourth as Function0<Unit>
                val onConfirm = fifth as Function0<Unit>
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // Runs the body only when the composer decides it must. For example, changed = 2
                // gives (2 and 3) == 2, so the second argument is false; when shouldExecute then
                // returns false, the else branch keeps the previous output.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Outer row holding the avatar, a gap and the text column, centred vertically
                    // against each other.
                    val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
                    val rowHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val rowModifier = composer.materializeModifier(Modifier)
                    // Each layout node follows the same order: open a reusable node, create it on
                    // first composition or reuse the existing one, then set measure policy, locals
                    // and key hash, reconcile, and set the modifier last. The node stays open for
                    // its children until a matching end(true).
                    composer.startReusableNode()
                    val constructor = LayoutNode.Constructor
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    // The setter keys fetched here and the node constructor above are reused for
                    // the column and button row nodes below.
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater.set_impl(composer, rowPolicy, setMeasurePolicy)
                    val setResolvedLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater.set_impl(composer, rowLocals, setResolvedLocals)
                    val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                    Updater.set_impl(composer, rowHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    val setModifier = ComposeUiNode.SetModifier
                    Updater.set_impl(composer, rowModifier, setModifier)
                    QrScannerKt.Avatar(name, email, 44, composer, 384)
                    OffsetKt.Spacer(composer, Modifier.width(12.dp))

                    // Weight 1 with fill lets the text column take whatever width the avatar and
                    // the 12 dp spacer leave in the row.
                    val columnWeight = LayoutWeightElement(1.0f, true)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val columnHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val columnModifier = composer.materializeModifier(columnWeight)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, columnLocals, setResolvedLocals)
                    Updater.set_impl(composer, columnHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, columnModifier, setModifier)

                    // Only PROPOSE selects the proposal texts and the primary button; every other
                    // ContactQuestion value gets the delete texts and the danger button. The same
                    // comparison is repeated at each choice, so title, body and button always
                    // agree.
                    val propose = ContactQuestion.PROPOSE
                    val title: String
                    if (question == propose) {
                        // Each branch has its own replace-group key, so the composer keeps the two
                        // string lookups' slots apart when question changes. Every start is closed
                        // by end(false), which ends a group rather than a node.
                        composer.startReplaceGroup(1887683028)
                        title = ByteStreamsKt.stringResource(R.string.contacts_ask_partner_question, arrayOf<Any>(name), composer)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1887685775)
                        title = ByteStreamsKt.stringResource(R.string.contacts_delete_question, arrayOf<Any>(name), composer)
                        composer.end(false)
                    }
                    // Typography is read from the composition at each use, so the title and body
                    // follow the theme in effect.
                    val titleMedium = (composer.consume(LocalTypography) as Typography).titleMedium
                    TextKt.Text_Nvy7gAk(title, null, NibiColors.TextPrimary, 0L, null, 0L, null, 0L, 0, false, 0, 0, titleMedium, composer, 0, 0, 131066)
                    val body: String
                    if (question == propose) {
                        composer.startReplaceGroup(1887695373)
                        body = ByteStreamsKt.stringResource(R.string.contacts_proposal_body, arrayOf<Any>(name), composer)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(1887697899)
                        body = ByteStreamsKt.stringResource(R.string.contacts_delete_body, arrayOf<Any>(name), composer)
                        composer.end(false)
                    }
                    val bodySmall = (composer.consume(LocalTypography) as Typography).bodySmall
                    TextKt.Text_Nvy7gAk(body, null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0, false, 0, 0, bodySmall, composer, 0, 0, 131066)
                    // The first end(true) closes the text column and the second closes the outer
                    // row. Dropping or adding one would nest the following spacer and buttons
                    // inside the wrong node.
                    composer.end(true)
                    composer.end(true)
                    // This spacer comes after the row is closed, separating it vertically from the
                    // button row in whatever layout hosts this content.
                    OffsetKt.Spacer(composer, Modifier.height(12.dp))

                    // Button row with a fixed spacing of 10 between its children and top
                    // alignment.
                    val buttonRowPolicy = RowKt.rowMeasurePolicy(
                        Arrangement.SpacedAligned(10.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())),
                        Alignment.Top,
                        composer,
                        6,
                    )
                    val buttonRowHash = composer.compositeKeyHashCode.hashCode()
                    val buttonRowLocals = composer.currentCompositionLocalScope()
                    val buttonRowModifier = composer.materializeModifier(Modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, buttonRowPolicy, setMeasurePolicy)
                    Updater.set_impl(composer, buttonRowLocals, setResolvedLocals)
                    Updater.set_impl(composer, buttonRowHash, setCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, buttonRowModifier, setModifier)
                    // Cancel is shown in both cases and calls onDismiss. Its weight of 1 matches
                    // the confirm button's, so the two buttons share the row width equally.
                    NibiIconsKt.NibiSecondaryButton_wqdebIU(
                        ByteStreamsKt.stringResource(R.string.common_cancel, composer),
                        onDismiss,
                        LayoutWeightElement(1.0f, true),
                        false,
                        false,
                        null,
                        0L,
                        0L,
                        null,
                        composer,
                        0,
                        504,
                    )
                    // The stored flag goes only to the confirm button, in the same argument
                    // position for both the primary and danger variants.
                    val confirmed = flag
                    if (question == propose) {
                        composer.startReplaceGroup(-1767742497)
                        NibiIconsKt.NibiPrimaryButton(
                            ByteStreamsKt.stringResource(R.string.contacts_send_proposal, composer),
                            onConfirm,
                            LayoutWeightElement(1.0f, true),
                            false,
                            confirmed,
                            null,
                            null,
                            composer,
                            0,
                            104,
                        )
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1767473634)
                        NibiIconsKt.NibiDangerButton(
                            ByteStreamsKt.stringResource(R.string.common_delete, composer),
                            onConfirm,
                            LayoutWeightElement(1.0f, true),
                            false,
                            confirmed,
                            composer,
                            0,
                        )
                        composer.end(false)
                    }
                    // Closes the button row node opened above, balancing its startReusableNode.
                    composer.end(true)
                } else {
                    // A skipped composition keeps the nodes emitted last time instead of
                    // rebuilding them.
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                val relationship = first as Relationship
                val name = second as String
                val question = third as ContactQuestion
                val onConfirm = fourth as Function0<Unit>
                val onDismiss = fifth as Function0<Unit>
                val composer = p1 as GapComposer
                // As in classIds 0 and 1, p2 is ignored and fresh changed flags are passed; the
                // flag slot reaches ContactConfirm between the question and the two callbacks.
                QrScannerKt.ContactConfirm(relationship, name, question, flag, onConfirm, onDismiss, composer, Updater.updateChangedFlags(1))
            }
        }
    }
}
