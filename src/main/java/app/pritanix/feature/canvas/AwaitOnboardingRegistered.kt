package app.pritanix.feature.canvas

import androidx.compose.runtime.State
import app.pritanix.feature.invitations.OnboardingUiState

/**
 * Calls [onRegistered] if the onboarding in [state] is marked registered.
 */
internal suspend fun awaitOnboardingRegistered(
    onRegistered: () -> Unit,
    state: State<OnboardingUiState>,
) {
    // Reads the flag once without suspending; if it is false, nothing happens.
    if (state.value.registered) onRegistered()
}
