package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Request body for updating a device's name. Both fields are optional.
 */
@Serializable
data class UpdateDeviceNameRequestDto(
    val deviceName: String? = null,
    val maxRevisionFormatVersion: Int? = null,
)
