/*
 * Holds the enrollment result, whose display name is always required, unlike the request's
 * nullable one.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EnrollmentResponseDto(
    val userId: String,
    val displayName: String,
    val deviceId: String,
    val createdAt: Long,
)
