package app.pritanix.feature.conversations

/** A member of the conversation: user id, display name and optional avatar. */
data class Contributor(
    val userId: String,
    val displayName: String,
    val avatarPath: String?,
)
