/*
 * Holds one conversation's display data; note, preview path, creator and streak may each be null.
 */
package app.pritanix.domain.widget

import app.pritanix.domain.conversation.Streak

data class WidgetContent(
    val conversationId: String,
    val title: String,
    val noteId: String?,
    val previewPath: String?,
    val updatedAt: Long,
    val creatorUserId: String?,
    val hasOtherContributions: Boolean,
    val streak: Streak?,
    val partner: Boolean,
)
