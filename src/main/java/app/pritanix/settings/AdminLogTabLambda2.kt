/*
 * Builds the failure item shown in a lazy list for the admin log or the admin analytics. It shows
 * a red message and then a try-again action that runs the matching load again on the captured
 * model.
 */
package app.pritanix.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.spen.SPenLifecycleLambda0
import app.pritanix.staging.R

/**
 * Error item with a retry action: for the audit log (class id 0) or for
 * the analytics (any other class id).
 */
internal class AdminLogTabLambda2(
    private val model: AdminAnalyticsViewModel,
    private val classId: Byte,
) : Function3<LazyItemScope?, GapComposer?, Int, Unit> {
    /**
     * Only classId and model choose what is drawn; the item scope and the changed value are not
     * read.
     */
    override fun invoke(scope: LazyItemScope?, composer: GapComposer?, changed: Int) {
        when (classId.toInt()) {
            0 -> Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.admin_log_failed),
                    color = NibiColors.Danger,
                    style = MaterialTheme.typography.bodyMedium,
                )
                NibiTextAction(
                    label = stringResource(R.string.common_try_again),
                    onClick = remember(model) {
                        // remember keyed on model keeps one retryLog reference across
                        // recompositions and makes a new one only when the model changes.
                        model::retryLog
                    },
                )
            }

            else -> Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.admin_analytics_failed),
                    modifier = Modifier.semantics(
                        false,
                        remember { SPenLifecycleLambda0(13) },
                    ),
                    color = NibiColors.Danger,
                    style = MaterialTheme.typography.bodyMedium,
                )
                NibiTextAction(
                    label = stringResource(R.string.common_try_again),
                    onClick = remember(model) {
                        // Retry calls loadAnalytics directly, and its reference is remembered on
                        // the model the same way as in the log branch.
                        model::loadAnalytics
                    },
                )
            }
        }
    }
}
