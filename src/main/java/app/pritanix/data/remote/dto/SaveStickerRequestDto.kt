/*
 * Serializable payload carrying one required string, mediaId, and nothing else.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable data class SaveStickerRequestDto(val mediaId: String)
