package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Request body carrying the device's FCM token. The field must be present
 * but may be null.
 */
@Serializable
data class UpdateFcmTokenRequestDto(
    val fcmToken: String?,
)
