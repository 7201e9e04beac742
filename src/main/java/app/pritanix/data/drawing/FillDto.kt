package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/**
 * Only packedMask and mask have defaults, so decoding fails when any other field is missing.
 */
@Serializable
data class FillDto(
    val fillId: String,
    val authorUserId: String,
    val authorDeviceId: String,
    val gridWidth: Int,
    val gridHeight: Int,
    val algorithmVersion: Int,
    val colorArgb: Int,
    /** Packed mask bytes. Empty when absent from the payload. */
    val packedMask: ByteArray = ByteArray(0),
    /** Mask string, or null when absent from the payload. */
    val mask: String? = null,
)
