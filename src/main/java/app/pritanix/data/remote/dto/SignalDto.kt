/*
 * Serializable message from one device, with an ID, a type, a string payload, and creation and
 * expiry times.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SignalDto(
    val messageId: String,
    val fromDeviceId: String,
    val messageType: String,
    val payload: String,
    val createdAt: Long,
    val expiresAt: Long,
)
