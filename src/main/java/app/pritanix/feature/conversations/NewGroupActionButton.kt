/*
 * Two full-width primary buttons for the new-group flow: one calls model.create and the other
 * calls model.next, and each takes its label and enabled state from NewGroupUiState.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.staging.R

@Composable
internal fun ColumnScope.NewGroupCreateButton(state: NewGroupUiState, model: NewGroupViewModel) {
    val label = if (state.creating) R.string.new_group_creating else R.string.new_group_create
    // Keying remember on model keeps the same onClick across recompositions until the model
    // instance changes.
    val onClick = remember(model) { model::create }
    // Creating stays blocked while a create is already running or a picture import is still going,
    // and isLoading shows progress during creation.
    val enabled = !state.creating && !state.importingPicture
    NibiPrimaryButton(
        text = stringResource(label),
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        isLoading = state.creating,
    )
}

@Composable
internal fun ColumnScope.NewGroupContinueButton(model: NewGroupViewModel, state: NewGroupUiState) {
    val onClick = remember(model) { model::next }
    // A group name may not be blank and at most 80 characters once trimmed.
    val enabled = state.name.isNotBlank() && state.name.trim().length <= 80
    NibiPrimaryButton(
        text = stringResource(R.string.new_group_continue),
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
    )
}
