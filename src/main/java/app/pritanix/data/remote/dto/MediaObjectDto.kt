/*
 * Serializable record describing a media item: its owner, media and MIME type, size, width and
 * height, SHA-256 hash and creation time.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MediaObjectDto(
    val mediaId: String,
    val ownerUserId: String,
    val mediaType: String,
    val mimeType: String,
    val size: Long,
    val width: Int,
    val height: Int,
    val sha256: String,
    val createdAt: Long,
)
