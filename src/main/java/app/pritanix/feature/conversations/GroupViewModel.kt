package app.pritanix.feature.conversations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.core.ui.UiText
import app.pritanix.data.repository.FriendRepositoryImpl
import app.pritanix.data.repository.GroupRepositoryImpl
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.conversation.GroupRole
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.friend.FriendRequestDirection
import app.pritanix.domain.friend.FriendRequestStatus
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.media.MediaRepository
import app.pritanix.domain.media.peerAvatarPath
import app.pritanix.staging.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the group management screen for one conversation: group detail, member roster,
 * links, the caller's contacts and outgoing friend requests, and member avatars.
 * Loads are `generation`-guarded against stale results; all strings reach the UI as [UiText].
 */
@HiltViewModel
class GroupViewModel @Inject constructor(
    val groups: GroupRepositoryImpl,
    val identity: IdentityRepository,
    val conversations: ConversationRepository,
    val invitations: InvitationRepositoryImpl,
    val friendRequests: FriendRepositoryImpl,
    val media: MediaRepository,
) : ViewModel() {

    /** The conversation whose management screen this is. */
    var conversationId: String = ""

    /**
     * Bumped by each load; a reload whose captured value no longer matches drops its results, so
     * only the latest load paints.
     */
    var generation: Int = 0

    val _uiState = MutableStateFlow(GroupUiState(loading = true))
    val uiState: StateFlow<GroupUiState> = _uiState.asStateFlow()

    /** Paints the cached group, then reloads it live. */
    fun load(conversationId: String) {
        this.conversationId = conversationId
        // Incremented before launching, so a reload still in flight from an earlier call fails its
        // generation check.
        val current = ++generation
        viewModelScope.launch {
            paintCached()
            reload(current)
        }
    }

    /**
     * Paints the group detail and roster from the local cache before the live load resolves.
     * No-op when there is no cached detail.
     */
    suspend fun paintCached() {
        // The roster is optional: when only the detail is cached, the members already in state are
        // kept.
        val top = (groups.cachedDetail(conversationId) as? AppResult.Success)?.value ?: return
        val cachedRoster = (groups.cachedMembers(conversationId) as? AppResult.Success)?.value
        _uiState.update { it.copy(loading = false, detail = top, members = cachedRoster ?: it.members) }
    }

    /**
     * The single mutating entry: ignored while [GroupUiState.busy], otherwise marks the state
     * busy, clears the error and runs [op] in [viewModelScope].
     */
    fun act(op: suspend () -> AppResult<*>) {
        // A call that arrives while busy is dropped, not queued.
        if (_uiState.value.busy) return
        _uiState.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            val result = op()
            _uiState.update { it.copy(busy = false, error = (result as? AppResult.Failure)?.let { UiText.Res(R.string.group_error_load) }) }
            // A change that went through reloads the group.
            if (result is AppResult.Success) reload(++generation)
        }
    }

    fun remove(userId: String) {
        act { groups.removeMember(conversationId, userId) }
    }

    fun addFriend(userId: String) {
        act { friendRequests.requestFriend(userId) }
    }

    fun addMember(userId: String) {
        act { groups.addMember(conversationId, userId) }
    }

    fun promote(userId: String) {
        act { groups.setRole(conversationId, userId, GroupRole.ADMIN) }
    }

    fun demote(userId: String) {
        act { groups.setRole(conversationId, userId, GroupRole.MEMBER) }
    }

    fun rename(name: String) {
        // Surrounding whitespace is stripped before the name is sent.
        act { groups.rename(conversationId, name.trim()) }
    }

    fun transferOwnership(userId: String) {
        act { groups.transferOwnership(conversationId, userId) }
    }

    fun cancelInvite(invitationId: String) {
        act { groups.revokeLink(conversationId, invitationId) }
    }

    fun allowRejoin(userId: String) {
        act { groups.allowRejoin(conversationId, userId) }
    }

    /** Creates an invite link; the new link's address is kept to show once. */
    fun createLink() {
        act {
            groups.createLink(conversationId).also { result ->
                if (result is AppResult.Success) _uiState.update { it.copy(freshLink = result.value.url) }
            }
        }
    }

    fun leave() {
        act {
            groups.leave(conversationId).also { result ->
                if (result is AppResult.Success) _uiState.update { it.copy(left = true) }
            }
        }
    }

    /**
     * Resolves the avatar of every member and every addable contact, keyed by user id.
     * The caller's own avatar comes from the locally cached profile; peers go through
     * [peerAvatarPath]. Failures paint nothing.
     */
    suspend fun loadAvatars() {
        val s = _uiState.value
        // An id that is both a member and an addable contact is resolved only once.
        val peerIds = (s.members.map { it.userId } + s.addable.map { it.peerUserId }).toSet()
        val paths = mutableMapOf<String, String>()
        peerIds.forEach { userId ->
            val path = if (userId == s.currentUserId) {
                (identity.cachedProfile() as? AppResult.Success)?.value?.avatarMediaId
                    ?.let { (media.cachedCopy(it) as? AppResult.Success)?.value }
            } else {
                peerAvatarPath(identity, media, userId)
            }
            if (path != null) paths[userId] = path
        }
        // Replaces the whole map, so ids no longer among members or contacts lose their entry.
        _uiState.update { it.copy(avatars = paths) }
    }

    /**
     * (Re)loads the group detail, roster, invites and links, the caller's relationships and
     * friend requests, and the caller's own user id. Failed sub-loads keep prior values where
     * there are any; a group answering 403 or 404 is marked inaccessible, its cache cleared and
     * a fixed error shown. Results are dropped when [gen] is no longer the current [generation].
     */
    suspend fun reload(gen: Int) {
        // Sub-loads are awaited one after another, and all of them finish before the generation
        // check.
        val detailResult = groups.load(conversationId)
        val rosterResult = groups.members(conversationId)
        val linksResult = groups.links(conversationId)
        val removalsResult = groups.removals(conversationId)
        val relationshipsResult = invitations.relationships()
        val requestsResult = friendRequests.fetchFriendRequests()
        val me = (identity.profile() as? AppResult.Success)?.value
        // The caller left the group or it is gone.
        val status = ((detailResult as? AppResult.Failure)?.error as? DomainError.Service)?.status
        val inaccessible = status == 404 || status == 403
        // These calls run even when this load has since been superseded.
        if (inaccessible) {
            conversations.markInaccessible(conversationId)
            groups.clearCached(conversationId)
        }
        // A superseded load paints nothing and skips the avatar pass.
        if (gen != generation) return
        // On failure, detail, roster and contacts keep their prior values, while removals, links,
        // friend ids and requested ids fall back to empty.
        _uiState.update { state ->
            state.copy(
                loading = false,
                detail = if (inaccessible) null else ((detailResult as? AppResult.Success)?.value ?: state.detail),
                members = if (inaccessible) emptyList() else ((rosterResult as? AppResult.Success)?.value ?: state.members),
                removals = if (inaccessible) emptyList() else ((removalsResult as? AppResult.Success)?.value ?: emptyList()),
                links = if (inaccessible) emptyList() else ((linksResult as? AppResult.Success)?.value ?: emptyList()),
                currentUserId = me?.userId ?: state.currentUserId,
                friendIds = ((relationshipsResult as? AppResult.Success)?.value ?: emptyList())
                    .map { it.peerUserId }.toSet(),
                requestedIds = ((requestsResult as? AppResult.Success)?.value ?: emptyList())
                    .filter {
                        // A user counts as pending only for requests the caller sent that are
                        // still awaiting an answer.
                        it.direction == FriendRequestDirection.OUTGOING &&
                            it.status == FriendRequestStatus.PENDING
                    }
                    .map { it.otherUserId }.toSet(),
                error = when {
                    // A loaded detail clears the error even when other sub-loads failed.
                    detailResult is AppResult.Success -> null
                    inaccessible -> UiText.Res(R.string.group_error_left)
                    else -> UiText.Res(R.string.group_error_load)
                },
                contacts = (relationshipsResult as? AppResult.Success)?.value ?: state.contacts,
            )
        }
        if (detailResult is AppResult.Success) {
            conversations.conversations()
        }
        // Runs after the update so it reads the freshly loaded roster and contacts.
        loadAvatars()
    }

}

/** Awaits [awaits], then the deferred at [index] of its list; null when [index] is past the end. */
internal suspend fun loadAwaitAt(awaits: Deferred<List<Deferred<Any?>>>, index: Int): Any? = coroutineScope {
    val list = awaits.await()
    // An index past the end yields null without awaiting any element.
    if (index < list.size) list[index].await() else null
}
