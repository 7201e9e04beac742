package app.pritanix.domain.live

/**
 * One message received in a session.
 */
data class Signal(
    val messageId: String,
    val fromDeviceId: String,
    val type: SignalType,
    val payload: String,
    val createdAt: Long,
)
