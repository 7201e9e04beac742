package app.pritanix.domain.live

/**
 * The shorter constructor leaves roomId null and createdAt and serverTimeMillis at 0, so those
 * times cannot be assumed real on every session.
 */
data class LiveSession(
    val sessionId: String,
    val conversationId: String,
    val noteId: String?,
    /** The live room this session belongs to; null when there is none. */
    val roomId: String?,
    val initiatorDeviceId: String,
    val createdAt: Long,
    val expiresAt: Long,
    /** The server's clock, in milliseconds. */
    val serverTimeMillis: Long,
    val members: List<LiveMember>,
) {
    /** Construction without a room; creation and server times default to 0. */
    constructor(
        sessionId: String,
        conversationId: String,
        noteId: String?,
        initiatorDeviceId: String,
        expiresAt: Long,
        members: List<LiveMember>,
    ) : this(
        sessionId = sessionId,
        conversationId = conversationId,
        noteId = noteId,
        roomId = null,
        initiatorDeviceId = initiatorDeviceId,
        createdAt = 0,
        expiresAt = expiresAt,
        serverTimeMillis = 0,
        members = members,
    )
}
