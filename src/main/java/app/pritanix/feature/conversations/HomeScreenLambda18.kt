/*
 * Composes the home floating action button and, beside it, attention dots for pending partner
 * proposals and friend requests. The FAB pulses only when there are no contacts and the screen is
 * not hidden, is enabled only while the draft is sendable and the FAB is collapsed, and gets a
 * click handler kept in the composer's remembered slot. The dots go into a row layout node aligned
 * to the box's top end, emitted by hand through the composer. Each conditional part opens a
 * replace group with its own key, so the group structure stays balanced whichever branch runs.
 */
package app.pritanix.feature.conversations

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.emoji2.text.MetadataRepo
import app.pritanix.core.ui.AttentionDot
import app.pritanix.core.ui.FriendAttention
import app.pritanix.core.ui.PartnerAttention
import app.pritanix.core.ui.nibi.NibiFab
import app.pritanix.core.ui.rememberPulseAlpha
import app.pritanix.staging.R
import kotlinx.coroutines.CoroutineScope
import kotlin.Unit

class HomeScreenLambda18(
    val draft: HomeChatDraft,
    val state: HomeUiState,
    val hidden: kotlin.Boolean,
    val scope: kotlinx.coroutines.CoroutineScope,
    val emojiRepo: androidx.emoji2.text.MetadataRepo,
    val keyboard: androidx.compose.ui.platform.SoftwareKeyboardController?,
    val key: kotlin.String?,
    val onClick: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val expandedState: androidx.compose.runtime.MutableState<kotlin.Boolean>,
) : kotlin.jvm.functions.Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Only p2 is used, as the composer; p1 and p3 are ignored.
        val composer = p2 as GapComposer
        val expanded = expandedState.value
        val enabled = draft.sendable && !expandedState.value
        val hasNoContacts = state.hasNoContacts
        val hasFriendRequest = state.hasFriendRequest
        val hasPartnerProposal = state.hasPartnerProposal
        val fabModifier: Modifier
        val badgeModifier: Modifier
        if (hasNoContacts && !hidden) {
            // Pulse the FAB while there is nobody to talk to yet.
            composer.startReplaceGroup(1085918735)
            fabModifier = Modifier.alpha(rememberPulseAlpha(54, 0, composer))
            composer.endReplaceGroup()
            // badgeModifier stays a plain Modifier in both branches, so the pulse alpha never
            // reaches the dots.
            badgeModifier = Modifier
        } else {
            // An empty group with a different key stands in for the pulsing branch, so both paths
            // open and close exactly one group.
            composer.startReplaceGroup(1086033094)
            composer.endReplaceGroup()
            fabModifier = Modifier
            badgeModifier = fabModifier
        }
        // The non-short-circuit or runs every changed check on each pass rather than stopping at
        // the first change.
        val invalid = composer.changedInstance(scope) or
            composer.changedInstance(emojiRepo) or
            composer.changed(keyboard) or
            composer.changed(key) or
            composer.changed(onClick)
        var fabClick = composer.rememberedValue()
        // The handler is rebuilt when any of these five inputs changed or when nothing has been
        // stored yet.
        if (invalid || fabClick == Composer.Empty) {
            fabClick = HomeScreenLambda22(draft, scope, key, onClick, expandedState, emojiRepo, keyboard)
            composer.updateRememberedValue(fabClick)
        }
        @Suppress("UNCHECKED_CAST")
        NibiFab(
            expanded,
            fabClick as () -> Unit,
            fabModifier,
            null,
            null,
            enabled,
            null,
            composer,
            0,
            0x58,
        )
        if (!hidden && (hasPartnerProposal || hasFriendRequest)) {
            composer.startReplaceGroup(1086210476)
            // The dots form a row pinned to the top end of the enclosing box, spaced 4 dp apart
            // and aligned to the top.
            val layoutModifier = with(BoxScopeInstance) { badgeModifier.align(Alignment.TopEnd) }
            val measurePolicy = rowMeasurePolicy(
                Arrangement.SpacedAligned(4.dp, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16)),
                Alignment.Top,
                composer,
                6,
            )
            val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
            val localMap = composer.currentCompositionLocalScope()
            val materialized = composer.materializeModifier(layoutModifier)
            composer.startReusableNode()
            // A fresh LayoutNode is created only while inserting; on recomposition the existing
            // node is reused and its properties are rewritten below.
            if (composer.inserting) {
                composer.createNode(LayoutNode.Constructor)
            } else {
                composer.useNode()
            }
            // Measure policy, composition locals and key hash are written first, then
            // reconcile_impl runs before the modifier is set.
            Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(composer, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(composer)
            Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
            // When both flags are set, the partner dot comes first in the row, followed by the
            // friend dot.
            if (hasPartnerProposal) {
                composer.startReplaceGroup(-59684405)
                val description = stringResource(R.string.home_partner_request_dot, composer)
                AttentionDot(PartnerAttention, description, null, 0f, composer, 0)
            } else {
                composer.startReplaceGroup(-82802593)
            }
            composer.endReplaceGroup()
            if (hasFriendRequest) {
                composer.startReplaceGroup(-59425555)
                val description = stringResource(R.string.home_friend_request_dot, composer)
                AttentionDot(FriendAttention, description, null, 0f, composer, 0)
            } else {
                composer.startReplaceGroup(-82802593)
            }
            composer.endReplaceGroup()
            composer.endNode()
        } else {
            composer.startReplaceGroup(1063293726)
        }
        // Closes the outer group opened by either the badge branch or the empty one.
        composer.endReplaceGroup()
        return Unit
    }
}
