package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * An empty JSON object decodes, since the only field defaults to null.
 */
@Serializable
data class AccessEndDto(
    /** Expiry time; null when absent. */
    val expiresAt: Long? = null,
)
