/*
 * Serializable request body sending a typed string payload to one target device id.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class PostSignalRequestDto(
    val toDeviceId: String,
    val messageType: String,
    val payload: String
)
