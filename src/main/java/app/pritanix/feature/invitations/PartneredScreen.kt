/*
 * Opens the direct conversation with a newly accepted partner and navigates to it. It collects
 * PartneredViewModel's state, asks the view model to open the conversation with peerUserId, and
 * passes the conversation id to onOpenConversation once the state holds one. Until then it shows
 * the mascot, a title with the inviter's name and a status line. On failure the status line turns
 * to the danger colour and a retry button calls open again. The view model ignores open while a
 * request runs or once an id is known, so repeated calls do not start a second request.
 */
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
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiMascot
import app.pritanix.core.ui.nibi.NibiMascotKind
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.staging.R

/**
 * "You are partners now": shown when a partner proposal was accepted. Opens the direct
 * conversation with [peerUserId] and hands it to [onOpenConversation] once it is known.
 */
@Composable
internal fun PartneredScreen(
    peerUserId: String,
    inviterName: String,
    onOpenConversation: (String) -> Unit,
    model: PartneredViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    // Keyed on peerUserId, this runs when the screen enters composition and again only if the peer
    // changes.
    LaunchedEffect(peerUserId) { model.open(peerUserId) }
    // Keyed on the id, this fires when the id goes from null to a value and does nothing while it
    // is null.
    LaunchedEffect(state.conversationId) { state.conversationId?.let { onOpenConversation(it) } }
    Column(
        modifier = Modifier.fillMaxSize().background(NibiColors.Background).safeDrawingPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        NibiMascot(NibiMascotKind.Love, Modifier.size(120.dp))
        // An empty or whitespace-only name, such as "  ", falls back to the common_someone text.
        val name = inviterName.ifBlank { stringResource(R.string.common_someone) }
        Text(
            stringResource(R.string.partnered_title, name),
            modifier = Modifier.semantics { heading() },
            color = NibiColors.TextPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium,
        )
        // Only failed is read here, so every state that has not failed shows the opening text,
        // including the moment after success and before navigation.
        Text(
            stringResource(if (state.failed) R.string.partnered_failed else R.string.partnered_opening),
            color = if (state.failed) NibiColors.Danger else NibiColors.TextSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        // Tapping retry makes open set opening and clear failed at once, so the button disappears
        // while the new request runs.
        if (state.failed) {
            NibiPrimaryButton(
                text = stringResource(R.string.common_try_again),
                onClick = { model.open(peerUserId) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
