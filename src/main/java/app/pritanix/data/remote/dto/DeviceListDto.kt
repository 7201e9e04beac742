package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/** A list of device summaries. */
@Serializable
data class DeviceListDto(
    val devices: List<DeviceSummaryDto>,
)
