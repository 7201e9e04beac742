package app.pritanix.feature.conversations

import app.pritanix.data.repository.IdentityRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.identity.Profile

import kotlinx.coroutines.flow.update

internal suspend fun ConversationViewModel.loadProfileIntoState() {
    // Requires identity to be an IdentityRepositoryImpl; any other implementation throws here.
    val impl = identity as IdentityRepositoryImpl
    val cached = (impl.cachedProfile() as? AppResult.Success<*>)?.value as Profile?
    if (cached != null) _uiState.update { it.copy(currentUserId = cached.userId) }
    // A failed or empty fetch keeps any cached value published above.
    val profile = (impl.profile() as? AppResult.Success<*>)?.value as Profile?
    _uiState.update { it.copy(currentUserId = profile?.userId ?: cached?.userId) }
}

/**
 * Reloads state from the local cache, then rebuilds the drafts.
 */
internal suspend fun ConversationViewModel.refreshCacheAndDrafts() {
    refreshFromCache()
    refreshDrafts()
}
