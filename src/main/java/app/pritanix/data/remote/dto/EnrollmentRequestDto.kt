/*
 * Carries one installation's ID and identity public key, plus optional device details, for an
 * enrollment request.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so constructor calls may omit them.
 */
@Serializable
data class EnrollmentRequestDto(
    val installationId: String,
    val identityPublicKey: String,
    val deviceName: String? = null,
    val displayName: String? = null,  // 표시 이름 (없으면 null)
    val fcmToken: String? = null,     // 기기 FCM 토큰
    val maxRevisionFormatVersion: Int? = null,
)
