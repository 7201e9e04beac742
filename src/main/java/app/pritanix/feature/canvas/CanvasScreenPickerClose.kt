package app.pritanix.feature.canvas

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import app.pritanix.feature.invitations.InvitePane

/**
 * Closes the attribute picker: hides the keyboard, drops the picking and
 * sampling state and, if the canvas input is active, requests its focus again.
 */
internal fun pickerCloseAction(
    textFocus: FocusRequester,
    keyboard: SoftwareKeyboardController?,
    picking: MutableState<Boolean>,
    sampling: MutableState<Boolean>,
    active: State<Boolean>,
): () -> Unit = {
    keyboard?.hide()
    picking.value = false
    sampling.value = false
    if (active.value) {
        // requestFocus throws if the requester is not attached to a focus target. Here that
        // failure is dropped, and the picker still closes.
        runCatching { textFocus.requestFocus() }
    }
    Unit
}

/** The invite modal's back action: leaves an open sub-step and steps
 *  back, otherwise closes the whole modal. */
internal fun inviteBackAction(
    pane: InvitePane,
    onBack: () -> Unit,
    dismiss: () -> Unit,
    current: State<InvitePane>,
    subStep: MutableState<Boolean>,
): () -> Unit = {
    if (subStep.value) {
        // The sub-step flag is cleared before onBack runs, so onBack already sees it closed.
        subStep.value = false
        onBack()
    } else {
        dismiss()
    }
}
