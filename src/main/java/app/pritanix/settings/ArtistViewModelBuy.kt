/*
 * Maps the store's purchase outcome onto the shared UI state. The entitlement repository is
 * consulted only after a reported success, and the confirmed status reaches the UI solely through
 * ArtistViewModel's collector.
 */
package app.pritanix.settings

import android.app.Activity
import app.pritanix.domain.billing.ArtistPlan
import app.pritanix.domain.billing.PurchaseOutcome
import app.pritanix.domain.error.AppResult
import kotlinx.coroutines.flow.update

/**
 * Buy flow for [ArtistViewModel].
 *
 * A successful purchase commits nothing locally: the entitlement refresh confirms it, and
 * [entitlements]`.artist` then updates the status. An unconfirmed result shows NOT_CONFIRMED,
 * never an optimistic Artist status.
 *
 * Every outcome ends the buying state; a user cancel clears the outcome rather than reporting
 * an error.
 */
suspend fun ArtistViewModel.buyPlan(activity: Activity, plan: ArtistPlan) =
    when (purchases.purchase(activity, plan)) {
        // A success makes a second suspending call, so buying stays set until refreshResult
        // returns.
        PurchaseOutcome.PURCHASED ->
            when (entitlements.refreshResult()) {
                is AppResult.Success -> _uiState.update { it.copy(buying = false, buyOutcome = null) }
                // never show Artist before the refresh confirms it
                is AppResult.Failure ->
                    _uiState.update { it.copy(buying = false, buyOutcome = BuyOutcome.NOT_CONFIRMED) }
            }
        // Pending payments get their own outcome so the UI can tell them apart from failures.
        PurchaseOutcome.PENDING ->
            _uiState.update { it.copy(buying = false, buyOutcome = BuyOutcome.PENDING) }
        PurchaseOutcome.FAILED ->
            _uiState.update { it.copy(buying = false, buyOutcome = BuyOutcome.FAILED) }
        // Clearing buyOutcome also removes any message left from an earlier attempt.
        PurchaseOutcome.CANCELLED -> _uiState.update { it.copy(buying = false, buyOutcome = null) }
    }
