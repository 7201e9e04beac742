package app.pritanix.domain.live

/**
 * A nudge that this conversation has something waiting.
 */
data class SignalNudge(
    val sessionId: String,
    val conversationId: String,
    val noteId: String?,
    val fromDeviceId: String,
    val messageType: String?,
)
