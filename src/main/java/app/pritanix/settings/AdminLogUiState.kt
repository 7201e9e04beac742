/*
 * Snapshot of the paged audit log view: the entries so far, the next cursor and the request flags.
 */
package app.pritanix.settings

import app.pritanix.domain.admin.AuditEntry

data class AdminLogUiState(val entries: List<AuditEntry>, val nextCursor: String?, val loading: Boolean, val loadingMore: Boolean, val loaded: Boolean, val failed: Boolean)
