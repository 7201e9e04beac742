package app.pritanix.domain.admin

/**
 * A person as the audit log shows them.
 */
public data class AuditPerson(val userId: String, val displayName: String)
