/*
 * Holds one participant's user id, display name and an avatar path that may be null.
 */
package app.pritanix.feature.canvas

data class HistoryParticipant(
    val userId: String,
    val displayName: String,
    val avatarPath: String?,
)
