package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/** One device. Name and revocation time are nullable. */
@Serializable
data class DeviceSummaryDto(
    val deviceId: String,
    val name: String? = null,
    val createdAt: Long,
    val revokedAt: Long? = null,
    val current: Boolean = false,
)
