package app.pritanix.feature.canvas

/**
 * A participant in a drawing.
 */
data class DrawingParticipant(
    val userId: String,
    val displayName: String?,
    val avatarPath: String?,
)
