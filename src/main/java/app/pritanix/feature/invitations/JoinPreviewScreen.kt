/*
 * Shows the preview for one group invitation code and lets the user join or open that group. The
 * screen collects the view model's UI state, asks the model to load the code, and calls
 * onOpenConversation once the state carries a joined conversation id. The column shows the group's
 * avatar, name and member count when a preview exists. Below that it shows either a problem
 * message or a working line, then the join or open button. It adds a retry action for offline and
 * unknown problems, and always ends with a not-now action that calls onEnterApp.
 */
package app.pritanix.feature.invitations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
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
import app.pritanix.core.ui.nibi.NibiAvatar
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.core.ui.nibi.rememberLocalImage
import app.pritanix.staging.R

/**
 * A group link's preview: the group's name, picture and size, and joining it. A member opens the
 * group at once; a full, removed or dead link says why it cannot be joined.
 */
@Composable
internal fun JoinPreviewScreen(
    code: String,
    onEnterApp: () -> Unit,
    onOpenConversation: (String) -> Unit,
    modifier: Modifier = Modifier,
    model: JoinPreviewViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    // Keyed on code, so the load runs on first composition and again only when a different code
    // arrives; recompositions with the same code do not reload.
    LaunchedEffect(code) { model.load(code) }
    // Keyed on the id, so navigation fires once for each distinct non-null id. The first run with
    // a null id does nothing.
    LaunchedEffect(state.joinedConversationId) { state.joinedConversationId?.let { onOpenConversation(it) } }
    Column(
        modifier = modifier.fillMaxSize().background(NibiColors.Background).safeDrawingPadding().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Copied to a local because state is a delegated property, and only a local can be
        // smart-cast to non-null for the block below.
        val preview = state.preview
        if (preview != null) {
            NibiAvatar(preview.name, image = rememberLocalImage(state.avatarPath), size = 96.dp)
            Text(
                preview.name,
                modifier = Modifier.semantics { heading() },
                color = NibiColors.TextPrimary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium,
            )
            // memberCount is passed twice: first to pick the plural form and then as the format
            // argument. For example, 1 picks the singular form and fills in "1".
            Text(
                pluralStringResource(R.plurals.join_preview_members, preview.memberCount, preview.memberCount),
                color = NibiColors.TextSecondary,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // blockedBy wins over problem, so when both are set only the blocking reason is shown, and
        // it also drives the retry check below.
        val problem = state.blockedBy ?: state.problem
        if (problem != null) {
            Text(
                stringResource(problemText(problem)),
                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                color = NibiColors.Danger,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
        } else if (preview == null) {
            // Reached only when there is neither a problem nor a preview, which is the state
            // before the first load result arrives.
            Text(stringResource(R.string.common_working), color = NibiColors.TextSecondary)
        }
        // A plain problem such as OFFLINE leaves the button visible next to its message, but any
        // blockedBy value hides it. Members and non-members both call join(code); only the label
        // changes.
        if (preview != null && state.blockedBy == null) {
            NibiPrimaryButton(
                text = stringResource(if (preview.alreadyMember) R.string.join_preview_open else R.string.join_preview_join),
                onClick = { model.join(code) },
                modifier = Modifier.fillMaxWidth(),
                isLoading = state.joining,
            )
        }
        // Only these two problems offer a retry, which reruns load with the same code. Expired,
        // revoked, invalid, full, free-size-full and removed show just their message.
        if (problem == JoinProblem.OFFLINE || problem == JoinProblem.UNKNOWN) {
            NibiTextAction(stringResource(R.string.common_try_again), { model.load(code) })
        }
        // Shown in every state, including while loading, so the user can always leave the screen.
        NibiTextAction(stringResource(R.string.common_not_now), onEnterApp, color = NibiColors.TextSecondary)
    }
}

/**
 * Maps each JoinProblem to its message resource. The when has no else branch, so adding a new
 * JoinProblem value will not compile until it is mapped here.
 */
private fun problemText(problem: JoinProblem): Int = when (problem) {
    JoinProblem.EXPIRED -> R.string.join_problem_expired
    JoinProblem.REVOKED -> R.string.join_problem_revoked
    JoinProblem.INVALID -> R.string.join_problem_invalid
    JoinProblem.FULL -> R.string.join_problem_full
    JoinProblem.FREE_SIZE_FULL -> R.string.join_problem_free_size_full
    JoinProblem.REMOVED -> R.string.join_problem_removed
    JoinProblem.OFFLINE -> R.string.join_problem_offline
    JoinProblem.UNKNOWN -> R.string.join_problem_unknown
}
