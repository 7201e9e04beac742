package app.pritanix.domain.admin

/**
 * One entry in the audit log: who did what to whom, and when.
 */
public data class AuditEntry(
    val id: String,
    val action: AuditAction,
    val at: Long,
    val actor: AuditPerson,
    val target: AuditPerson?,
    val expiresAt: Long?,
)
