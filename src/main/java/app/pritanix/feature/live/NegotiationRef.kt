package app.pritanix.feature.live

/**
 * The invitation a link was opened for: its signals go through [inviteId]'s negotiation
 * [negotiationId] rather than through the session.
 */
data class NegotiationRef(
    val inviteId: String,
    val negotiationId: String,
)
