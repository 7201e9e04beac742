/*
 * Holds a group conversation record that kotlinx.serialization can encode and decode.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fills omitted fields that have defaults, such as membershipVersion with 1, but fails
 * when a field without a default, like memberCount, is missing.
 */
@Serializable
data class GroupDto(
    val conversationId: String,
    // Defaults to "GROUP" when the payload omits the discriminator.
    val type: String = "GROUP",
    val name: String,
    val ownerUserId: String,
    val membershipVersion: Int = 1,
    val memberCount: Int,
    val myRole: String,
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
    val overFreeSize: Boolean = false,
    val postingPausesAt: Long? = null,
    val postingPaused: Boolean = false,
)
