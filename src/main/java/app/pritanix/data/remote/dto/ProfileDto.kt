/*
 * Serializable profile record carrying a nested ProfileDeviceDto; the avatar, role and terms
 * fields may be missing when decoded.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ProfileDto(
    val userId: String,
    val displayName: String,
    val avatarMediaId: String? = null,
    val avatarVersion: Int = 0,
    val role: String? = null,
    val termsAcceptedAt: Long? = null,
    val device: ProfileDeviceDto,
)
