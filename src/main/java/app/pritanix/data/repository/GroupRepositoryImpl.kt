package app.pritanix.data.repository

import app.pritanix.data.local.dao.ConversationCacheDao_Impl
import app.pritanix.data.local.dao.GroupCacheDao_Impl
import app.pritanix.data.remote.ControlPlaneApi
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Holds the shared dependencies that each per-operation class reaches through its dependencies
 * field.
 */
class GroupRepositoryImpl(
    val api: ControlPlaneApi,
    val groupCache: GroupCacheDao_Impl,
    conversationCache: ConversationCacheDao_Impl,
    val removal: LocalConversationRemoval,
    val io: CoroutineDispatcher,
)
