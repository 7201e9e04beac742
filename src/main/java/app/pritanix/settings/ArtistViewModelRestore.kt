/*
 * Turns a fresh entitlement check into a restore outcome and clears the restoring flag.
 */
package app.pritanix.settings

import app.pritanix.domain.error.AppResult
import kotlinx.coroutines.flow.update

/**
 * Restore flow for [ArtistViewModel]: re-checks the entitlement and reports NOTHING_FOUND when
 * no currently active Artist status comes back, FAILED when the check itself fails.
 */
suspend fun ArtistViewModel.restorePurchases() {
    // A null outcome means an active status was found, so no message is shown.
    val outcome = when (val result = entitlements.refreshResult()) {
        is AppResult.Success ->
            if (!result.value.activeAt(System.currentTimeMillis())) RestoreOutcome.NOTHING_FOUND else null
        is AppResult.Failure -> RestoreOutcome.FAILED
    }
    _uiState.update { it.copy(restoring = false, restoreOutcome = outcome) }
}
