package app.pritanix.feature.live

/**
 * A plain class, so two invites with equal fields are still unequal.
 */
class OutstandingInvite(
    val inviteId: String,
    val conversationId: String,
    val noteId: String,
    val expiresAtMillis: Long
)
