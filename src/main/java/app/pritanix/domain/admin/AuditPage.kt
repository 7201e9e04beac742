package app.pritanix.domain.admin

/**
 * One page of the audit log, plus the cursor to fetch the next one (or no next one).
 */
public data class AuditPage(val entries: ArrayList<AuditEntry>, val nextCursor: String?)
