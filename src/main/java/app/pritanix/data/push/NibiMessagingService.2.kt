/*
 * Reloads the conversation list when a note event names a conversation, and ignores any failure of
 * that reload.
 */
package app.pritanix.data.push

import app.pritanix.data.repository.ConversationRepositoryImpl
import app.pritanix.domain.conversation.ConversationRepository

internal suspend fun refreshConversationsForNote(event: NoteEvent, repository: ConversationRepository) {
    if (event.conversationId.isBlank()) return
    runCatching { (repository as ConversationRepositoryImpl).conversations() }
}
