/*
 * Shows a blocking terms dialog only while the model reports MUST_ACCEPT, along with links to the
 * terms and privacy texts. The status and the accepting flag come from TermsQuestionViewModel, and
 * the accept button calls its accept. The dialog disappears on its own once the status changes,
 * because the composable then emits nothing.
 */
package app.pritanix.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiCard
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.domain.identity.TermsStatus
import app.pritanix.staging.R

/**
 * Over the app while the terms must be accepted: it cannot be dismissed, only accepted.
 */
@Composable
fun TermsQuestion(model: TermsQuestionViewModel = hiltViewModel()) {
    val status by model.status.collectAsStateWithLifecycle()
    val accepting by model.accepting.collectAsStateWithLifecycle()
    // Any other status renders nothing, which is the only way the dialog goes away.
    if (status == TermsStatus.MUST_ACCEPT) {
        // The empty dismiss callback and both dismiss flags set off mean back presses and outside
        // taps do nothing.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        ) {
            NibiCard(modifier = Modifier.fillMaxWidth().padding(24.dp)) {
                Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(
                        stringResource(R.string.terms_question_title),
                        color = NibiColors.TextPrimary,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Text(
                        stringResource(R.string.terms_question_body),
                        color = NibiColors.TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    TermsBody()
                    // Shows loading for as long as accepting is true.
                    NibiPrimaryButton(
                        text = stringResource(R.string.terms_question_accept),
                        onClick = model::accept,
                        modifier = Modifier.fillMaxWidth(),
                        isLoading = accepting,
                    )
                }
            }
        }
    }
}

/** The links to the terms and the privacy policy. */
@Composable
internal fun TermsBody() {
    val uriHandler = LocalUriHandler.current
    Column {
        Text(stringResource(R.string.terms_question_read), color = NibiColors.TextSecondary, style = MaterialTheme.typography.bodySmall)
        NibiTextAction(
            text = stringResource(R.string.legal_terms),
            onClick = { runCatching { uriHandler.openUri("https://app.example/terms") } },
        )
        NibiTextAction(
            text = stringResource(R.string.legal_privacy),
            onClick = { runCatching { uriHandler.openUri("https://app.example/privacy") } },
        )
    }
}
