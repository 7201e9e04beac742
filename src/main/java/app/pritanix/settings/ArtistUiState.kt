package app.pritanix.settings

import app.pritanix.domain.billing.ArtistPlan
import app.pritanix.domain.billing.ArtistStatus

/**
 * status has no default, so every state starts from a known ArtistStatus.
 */
data class ArtistUiState(
    val status: ArtistStatus,
    val restoring: Boolean = false,
    val restoreOutcome: RestoreOutcome? = null,
    val plans: List<ArtistPlan> = emptyList(),
    val buying: Boolean = false,
    // Outcome of the last purchase attempt, if any.
    val buyOutcome: BuyOutcome? = null,
)
