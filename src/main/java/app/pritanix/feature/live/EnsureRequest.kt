/*
 * Bundles conversation, note and creator ids with the local device and user ids.
 */
package app.pritanix.feature.live

data class EnsureRequest(
    val conversationId: String,
    val noteId: String,
    val creatorUserId: String,
    val localDeviceId: String,
    val localUserId: String
)
