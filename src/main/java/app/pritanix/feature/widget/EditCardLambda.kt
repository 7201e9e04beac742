/*
 * Holds the arguments for one edit card and, when invoke runs inside a composition, passes them
 * unchanged and in the same order to EditCard.
 */
package app.pritanix.feature.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class EditCardLambda(
    private val previewPath: String?,
    private val loading: Boolean,
    private val showPlaceholder: Boolean,
    private val goneText: String,
    private val hasAction: Boolean,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
) { @Composable fun invoke() { EditCard(previewPath, loading, showPlaceholder, goneText, hasAction, onClick, modifier) } }
