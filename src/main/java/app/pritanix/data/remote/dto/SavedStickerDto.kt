/*
 * Serializable sticker record; createdAt is required, while deletedAt decodes to null when
 * missing.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SavedStickerDto(
    val stickerId: String,
    val mediaId: String,
    val createdAt: Long,
    val deletedAt: Long? = null,
)
