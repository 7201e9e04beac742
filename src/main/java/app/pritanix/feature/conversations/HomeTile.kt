package app.pritanix.feature.conversations

import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.conversation.LatestNote

/**
 * One tile on the home page — a conversation plus the latest picture drawn in it.
 */
data class HomeTile(
    val conversation: Conversation,
    /** True when this conversation is the partner's. */
    val isPartner: Boolean,
    /** The latest *delivered* drawing; null before anything was drawn here. */
    val latest: LatestNote?,
    /** Local path of the picture the tile shows; null when there is none. */
    val previewPath: String?,
    /** The newest *undelivered* drawing; null once nothing is waiting. */
    val pending: PendingPicture?,
    /** The name drawn under the picture; null when there is none. */
    val drawingName: String?,
    /** The home page's comment nudge for this tile; null when nothing is waiting. */
    val commentHint: HomeCommentHint?
) {
    /**
     * When the newest drawing was made: the *pending* drawing's time if there is one, else the
     * *delivered* drawing's. Null before anything was drawn here.
     */
    val drawnAt: Long? get() = pending?.updatedAt ?: latest?.updatedAt
}
