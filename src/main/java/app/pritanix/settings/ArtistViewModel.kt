/*
 * Feeds one shared UI state for the Artist sheet. Construction records a view count, then starts
 * three independent coroutines that fill in the status and the plans, while the buy and restore
 * extensions update the same flow.
 */
package app.pritanix.settings

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.billing.RevenueCatPurchases
import app.pritanix.data.analytics.UsageRecorderImpl
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.domain.billing.ArtistPlan
import app.pritanix.domain.billing.ArtistStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Artist sheet. Observes Artist status from [EntitlementRepositoryImpl]
 * (stream + refresh), loads the store plans, and sells via [RevenueCatPurchases].
 *
 * The status is only *written* by [EntitlementRepositoryImpl] — this ViewModel never grants
 * access itself; it only reads the status.
 *
 * Buy and restore flows live in the extension functions [buyPlan] and [restorePurchases].
 */
@HiltViewModel
class ArtistViewModel @Inject constructor(
    val entitlements: EntitlementRepositoryImpl,
    val purchases: RevenueCatPurchases,
    val usage: UsageRecorderImpl,
) : ViewModel() {

    /**
     * Not private because the buy and restore extension functions write to it. It starts with
     * ArtistStatus.NONE and an empty plan list.
     */
    val _uiState = MutableStateFlow(
        ArtistUiState(ArtistStatus.NONE, false, null, emptyList(), false, null)
    )

    val uiState: StateFlow<ArtistUiState> = _uiState.asStateFlow()

    init {
        usage.count("paywall_views")
        viewModelScope.launch {
            // Runs for the ViewModel's lifetime, and each emitted status replaces only the status
            // field.
            entitlements.artist.collect { status ->
                _uiState.update { it.copy(status = status) }
            }
        }
        // Launched separately so a slow refresh never holds up the plan load. Its result arrives
        // through the collector above.
        viewModelScope.launch { entitlements.refresh() }
        viewModelScope.launch {
            val loaded = purchases.plans()
            _uiState.update { it.copy(plans = loaded) }
        }
    }

    /** Starts a purchase of [plan]; a second tap while one runs does nothing. */
    fun buy(activity: Activity, plan: ArtistPlan) {
        if (_uiState.value.buying) return
        _uiState.update { it.copy(buying = true, buyOutcome = null) }
        viewModelScope.launch { buyPlan(activity, plan) }
    }

    /** Re-checks the entitlement with the server; a second tap while one runs does nothing. */
    fun restore() {
        if (_uiState.value.restoring) return
        _uiState.update { it.copy(restoring = true, restoreOutcome = null) }
        viewModelScope.launch { restorePurchases() }
    }
}
