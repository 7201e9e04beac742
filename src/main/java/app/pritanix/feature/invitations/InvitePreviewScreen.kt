package app.pritanix.feature.invitations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiMascot
import app.pritanix.core.ui.nibi.NibiMascotKind
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.core.ui.nibi.NibiTopBar
import app.pritanix.domain.invitation.RelationshipType
import app.pritanix.staging.R

/**
 * What an invitation link offers: who sent it and as what (friend or partner), and accepting it.
 * An accepted invitation opens its conversation, or the peer's canvas when there is none.
 */
@Composable
internal fun InvitePreviewScreen(
    token: String,
    onBack: () -> Unit,
    onReceiveWhenInstalled: () -> Unit,
    onOpenPeer: (String) -> Unit,
    onOpenConversation: (String) -> Unit,
    modifier: Modifier = Modifier,
    model: PreviewViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    LaunchedEffect(token) { model.load(token) }
    val accepted = state.accepted
    LaunchedEffect(accepted) {
        if (accepted != null) {
            val conversationId = model.conversationIdFor(accepted)
            if (conversationId != null) onOpenConversation(conversationId) else onOpenPeer(accepted.peerUserId)
        }
    }
    Column(modifier = modifier.fillMaxSize().background(NibiColors.Background).safeDrawingPadding()) {
        NibiTopBar(onBack = onBack)
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val preview = state.preview
            NibiMascot(if (preview == null && state.error != null) NibiMascotKind.Surprised else NibiMascotKind.Hey, Modifier.size(120.dp))
            when {
                preview != null -> {
                    val name = preview.inviterDisplayName.ifBlank { stringResource(R.string.common_someone) }
                    val partner = preview.relationshipType == RelationshipType.PARTNER
                    Text(
                        stringResource(if (partner) R.string.invite_preview_partner_title else R.string.invite_preview_friend_title, name),
                        modifier = Modifier.semantics { heading() },
                        color = NibiColors.TextPrimary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineMedium,
                    )
                    when {
                        // One's own link cannot be accepted.
                        preview.isSelfInvite -> Note(stringResource(R.string.invite_preview_self))
                        // Already connected: go to that person instead.
                        preview.existingRelationshipType != null -> {
                            Note(stringResource(R.string.invite_preview_already, name))
                            NibiPrimaryButton(
                                text = stringResource(R.string.invite_preview_open),
                                onClick = { onOpenPeer(preview.inviterUserId) },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                        else -> {
                            // Accepting a partner link while partnered makes a friend of the inviter.
                            if (partner && state.hasPartner) Note(stringResource(R.string.invite_preview_has_partner))
                            NibiPrimaryButton(
                                text = stringResource(R.string.invite_preview_accept),
                                onClick = model::confirmAccept,
                                modifier = Modifier.fillMaxWidth(),
                                isLoading = state.accepting,
                            )
                        }
                    }
                }
                state.loading -> Note(stringResource(R.string.common_working))
                else -> Note(stringResource(R.string.invite_preview_failed))
            }
            if (preview != null && state.error != null) Note(stringResource(R.string.invite_preview_failed))
            NibiTextAction(stringResource(R.string.common_not_now), onReceiveWhenInstalled, color = NibiColors.TextSecondary)
        }
    }
}

@Composable
private fun Note(text: String) {
    Text(
        text,
        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
        color = NibiColors.TextSecondary,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyLarge,
    )
}
