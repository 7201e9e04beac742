/*
 * Carries the peer whose relationship ended and, when known, the removed conversation.
 */
package app.pritanix.data.push

internal data class RelationshipRemovedEvent(
    val peerUserId: String,
    val removedConversationId: String?,
)
