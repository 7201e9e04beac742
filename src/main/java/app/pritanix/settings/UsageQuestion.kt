package app.pritanix.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.pritanix.core.ui.nibi.NibiConfirmDialog
import app.pritanix.staging.R

/**
 * Asks once whether usage figures may be shared; "not now" is an answer too, so it is not asked
 * again. Settings can change the answer later. [content] is shown once the question is not open.
 */
@Composable
fun UsageQuestion(
    content: (@Composable () -> Unit)? = null,
    model: UsageQuestionViewModel = hiltViewModel(),
) {
    val asking by model.asking.collectAsStateWithLifecycle()
    if (asking) {
        NibiConfirmDialog(
            title = stringResource(R.string.settings_usage_title),
            message = stringResource(R.string.settings_usage_body),
            confirmLabel = stringResource(R.string.usage_question_share),
            onConfirm = { model.answer(true) },
            onDismiss = { model.answer(false) },
            dismissLabel = stringResource(R.string.common_not_now),
        )
    } else {
        content?.invoke()
    }
}
