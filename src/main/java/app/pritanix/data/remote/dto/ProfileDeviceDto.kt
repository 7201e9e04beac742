/*
 * Serializable device record with its id and a flag for whether it has an FCM token.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProfileDeviceDto(
    val deviceId: String,
    val hasFcmToken: Boolean
)
