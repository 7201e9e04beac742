package app.pritanix.feature.canvas.stylus

import app.pritanix.domain.conversation.ConversationRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

/** A chat the S Pen eject action can open: its id and the title shown for it. */
data class ChatSummary(
    val conversationId: String,
    val title: String,
)

/** The known chats as summaries; a failure of the cached list comes as a failed result. */
fun ConversationRepository.observeConversations(): Flow<Result<List<ChatSummary>>> =
    observe()
        .map { list -> Result.success(list.map { ChatSummary(it.conversationId, it.title) }) }
        .catch { emit(Result.failure(it)) }
