package app.pritanix.domain.admin

/**
 * When one access grant ends, or null when it doesn't.
 */
public data class AccessEnd(val expiresAt: Long?)
