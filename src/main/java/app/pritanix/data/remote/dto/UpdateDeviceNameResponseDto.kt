package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Response body for a device name update.
 */
@Serializable
data class UpdateDeviceNameResponseDto(
    val deviceId: String,
    val name: String,
)
