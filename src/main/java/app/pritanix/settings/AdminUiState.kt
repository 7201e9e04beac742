/*
 * One immutable snapshot of the maintainer console, replaced by a copy on each view model update.
 */
package app.pritanix.settings

import app.pritanix.domain.admin.AdminPerson
import app.pritanix.domain.admin.AdminSummary

/**
 * loading starts true because refresh runs at creation; a null confirmingEarlyAdopter means no
 * switch is awaiting confirmation.
 */
internal data class AdminUiState(
    val summary: AdminSummary? = null,
    val people: List<AdminPerson> = emptyList(),
    val nextCursor: String? = null,
    val query: String = "",
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val failed: Boolean = false,
    val question: AdminQuestion? = null,
    val working: Boolean = false,
    val confirmingEarlyAdopter: Boolean? = null,
)
