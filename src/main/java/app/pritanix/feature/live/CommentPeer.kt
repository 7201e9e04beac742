/*
 * Identifies a peer by device and user, and records whether it supports comments.
 */
package app.pritanix.feature.live

data class CommentPeer(
    val deviceId: String,
    val userId: String,
    val supportsComments: Boolean
)
