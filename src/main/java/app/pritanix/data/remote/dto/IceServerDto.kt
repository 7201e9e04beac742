package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * One ICE server. Only urls is required; a server without credentials decodes with nulls.
 */
@Serializable
data class IceServerDto(
    val urls: List<String>,
    val username: String? = null,
    val credential: String? = null,
)
