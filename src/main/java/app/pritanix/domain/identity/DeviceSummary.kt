package app.pritanix.domain.identity

/**
 * Data-class equality compares all five fields, including revokedAt and current.
 */
data class DeviceSummary(
    val deviceId: String,
    val name: String?,
    val createdAt: Long,
    val revokedAt: Long?,
    // True if this is the current device.
    val current: Boolean,
)
