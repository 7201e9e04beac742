package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Latest release metadata returned by the backend.
 */
@Serializable
data class LatestReleaseDto(
    val versionCode: Int,
    val versionName: String,
    val environment: String,
)
