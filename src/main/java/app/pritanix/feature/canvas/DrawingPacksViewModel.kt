/*
 * Exposes the drawing catalogue from its repository unchanged, and whether the artist entitlement
 * is active, checked against the clock each time the entitlement flow emits; this starts eagerly
 * in the view model's scope and reads false until the first value arrives.
 */
package app.pritanix.feature.canvas

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.repository.DrawingCatalogRepositoryImpl
import app.pritanix.domain.drawing.DrawingCatalog
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The catalogue the pack picker reads, and whether the artist entitlement is owned.
 */
@HiltViewModel
class DrawingPacksViewModel @Inject constructor(
    catalog: DrawingCatalogRepositoryImpl,
    entitlements: EntitlementRepositoryImpl
) : ViewModel() {

    /**
     * The repository's own flow, not a copy.
     */
    val catalog: StateFlow<DrawingCatalog> = catalog.catalog

    /** Whether the artist entitlement is owned. */
    val artist: StateFlow<Boolean> = entitlements.artist
        .map { it.activeAt(System.currentTimeMillis()) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)
}
