package app.pritanix.domain.conversation

import app.pritanix.domain.error.AppResult
import kotlinx.coroutines.flow.Flow

/** The user's conversations: the cached list, the backend's list and the changes to them. */
interface ConversationRepository {
    /** The conversation the user has open, or null when none is. */
    val selected: Flow<Conversation?>

    /** The conversation list, emitted again on each change. */
    fun observe(): Flow<List<Conversation>>

    /** The conversations home shows (direct chats and groups), emitted again on each change. */
    fun observeFriendConversations(): Flow<List<Conversation>>

    /** Caches a direct conversation with [peerUserId] unless one is cached already. */
    suspend fun cacheConversationIfAbsent(conversationId: String, peerUserId: String)

    suspend fun cachedConversations(): AppResult<List<Conversation>>

    /** The backend's conversation list; the cache is refreshed with it. */
    suspend fun conversations(): AppResult<List<Conversation>>

    /** The direct conversation with [userId], made when there is none. */
    suspend fun ensureDirect(userId: String): AppResult<EnsuredDirect>

    /** Refetches the conversation list into the cache. */
    suspend fun syncConversations()

    /** Refetches the conversations and their latest notes. */
    suspend fun syncInbox()

    /** Refreshes a group after its membership changed to [membershipVersion]. */
    suspend fun refreshGroupState(conversationId: String, membershipVersion: Int)

    suspend fun forgetCached(conversationId: String)

    suspend fun markInaccessible(conversationId: String)

    suspend fun deleteEmptyDirectConversation(conversationId: String): AppResult<Unit>

    suspend fun repairStreak(conversationId: String): AppResult<StreakRepair?>

    suspend fun streakRepairsLeft(): AppResult<Int?>
}
