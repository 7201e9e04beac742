/*
 * Shows the progress of joining a live invite. A keyed effect starts the view model's join, and
 * the collected state picks what the column draws. While joining, a centred spinner and label fill
 * the space. Once the state is ready, nothing is drawn, and an effect keyed on the note id calls
 * onOpenNote. When the invite can't be used, the state's message appears above a full-width back
 * button that calls onEnded. The screen never navigates itself; the caller replaces it with the
 * note or leads it away.
 */
package app.pritanix.live

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.staging.R

/**
 * Joins the invite's note, then hands the note to the caller to open. When the invite can't be
 * used, shows why with a back button.
 */
@Composable
fun LiveInviteJoinScreen(
    inviteId: String,
    onOpenNote: (noteId: String) -> Unit,
    onEnded: () -> Unit,
    viewModel: LiveInviteJoinViewModel = hiltViewModel(),
) {
    // Keyed on the invite: a new one cancels the running join, recomposition alone never restarts it.
    LaunchedEffect(inviteId) { viewModel.join(inviteId) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(NibiColors.Background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // collectAsStateWithLifecycle stops collecting while the screen is below the started state
        // and resumes with the latest value, so a state change that comes while in the background
        // is still seen on return.
        val state by viewModel.state.collectAsStateWithLifecycle()
        when (val current = state) {
            // weight(1f) gives this block all of the column's spare height, and the Center
            // arrangement puts the spinner and label in the middle of it.
            LiveInviteJoinState.Joining -> Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(Modifier.size(28.dp), NibiColors.Moss, strokeWidth = 3.dp)
                Spacer(Modifier.height(14.dp))
                Text(
                    text = stringResource(R.string.live_joining),
                    color = NibiColors.TextSecondary,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            // Keyed on the note, so the note opens once per note.
            is LiveInviteJoinState.Ready -> LaunchedEffect(current.noteId) { onOpenNote(current.noteId) }
            is LiveInviteJoinState.Unavailable -> {
                // Taking the spare height here pushes the back button down to the bottom edge,
                // below the centred message.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // message is a string resource id carried by the state, resolved here for the
                    // current locale.
                    Text(
                        text = stringResource(current.message),
                        color = NibiColors.TextPrimary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                }
                // Leaves through the caller's onEnded, which the graph sends home.
                NibiPrimaryButton(
                    text = stringResource(R.string.common_back),
                    onClick = onEnded,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
