/*
 * Keeps one InviteUiState flow for the tab and rebuilds it from the invitation, friend, partner,
 * identity and media repositories. The central path is refresh, which runs in this order: it marks
 * the state as loading, loads invitations and relationships, then friend requests and partner
 * proposals, then avatar paths. It runs once at construction and again for every event on the
 * social update bus. Each user action launches its own coroutine in viewModelScope and writes any
 * failure into `error`. After a successful change, every action except create calls refresh again.
 */
package app.pritanix.feature.invitations

import androidx.lifecycle.ViewModel
import app.pritanix.data.repository.CreateInvitation
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.invitation.RelationshipType
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import app.pritanix.data.push.InMemorySocialUpdateBus
import app.pritanix.data.repository.AttentionRepositoryImpl
import app.pritanix.data.repository.FriendRepositoryImpl
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.data.repository.PartnerRepositoryImpl
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback
import app.pritanix.domain.friend.Friend
import app.pritanix.domain.friend.FriendRequest
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.media.MediaRepository
import app.pritanix.domain.media.peerAvatarPath
import app.pritanix.domain.partner.PartnerProposal
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// The Invite tab: invitations, friend requests and partner proposals.
@HiltViewModel
internal class InviteViewModel @Inject constructor(
    private val invitationRepository: InvitationRepositoryImpl,
    private val friends: FriendRepositoryImpl,
    private val partners: PartnerRepositoryImpl,
    private val attention: AttentionRepositoryImpl,
    private val socialUpdates: InMemorySocialUpdateBus,
    private val conversations: ConversationRepository,
    private val identity: IdentityRepository,
    private val media: MediaRepository,
    private val feedback: Feedback,
) : ViewModel() {

    /**
     * Only four fields are set here, so the rest take InviteUiState's defaults. This flow is
     * internal rather than private, so other code in the module can write to it as well as read
     * uiState.
     */
    internal val _uiState = MutableStateFlow(
        InviteUiState(creating = false, created = null, invitations = emptyList(), relationships = emptyList()),
    )
    val uiState: StateFlow<InviteUiState> = _uiState.asStateFlow()

    init {
        refresh()
        // Live: re-resolve the tab whenever a social update arrives.
        viewModelScope.launch {
            // Each emitted update starts a full refresh. The collector stays suspended until
            // viewModelScope is cancelled.
            socialUpdates.updates.collect { refresh() }
        }
    }

    /** Re-load the tab's state from the backend and settle out of `loading`. */
    fun refresh() {
        // Loading is set before the coroutine starts, so observers see it straight away rather
        // than after the first suspension.
        _uiState.update { it.copy(loading = true) }
        viewModelScope.launch {
            when (val result = invitationRepository.refresh()) {
                is AppResult.Success -> _uiState.update {
                    it.copy(
                        loading = false,
                        invitations = result.value.invitations,
                        relationships = result.value.relationships,
                        invitationsKnown = true,
                        relationshipsKnown = true,
                        error = null,
                    )
                }
                is AppResult.Failure -> _uiState.update {
                    // On failure the old invitations and relationships stay in place and the
                    // `known` flags are left unchanged. Only `loading` and `error` move.
                    it.copy(loading = false, error = result.error)
                }
            }
            // These loads run whether or not the invitation refresh succeeded.
            val incoming = friends.incoming()
            val outgoing = friends.outgoing()
            // A failed proposal fetch becomes null here, and a failed request fetch becomes an
            // empty list below. Neither sets `error`, so these sections quietly empty out instead
            // of showing an error.
            val proposals = (partners.fetchProposals() as? AppResult.Success)?.value
            _uiState.update {
                // filterIsInstance keeps only the PartnerProposal elements of the fetched incoming
                // and outgoing lists.
                it.copy(
                    incomingRequests = (incoming as? AppResult.Success)?.value.orEmpty(),
                    outgoingRequests = (outgoing as? AppResult.Success)?.value.orEmpty(),
                    incomingProposals = proposals?.incoming.orEmpty().filterIsInstance<PartnerProposal>(),
                    outgoingProposals = proposals?.outgoing.orEmpty().filterIsInstance<PartnerProposal>(),
                )
            }
            // Avatars come last because loadAvatars reads the relationships and requests written
            // just above.
            loadAvatars()
        }
    }

    /** Resolve cached local avatar paths for every relationship peer plus request counterparties. */
    private suspend fun loadAvatars() {
        val state = _uiState.value
        // Ids are deduplicated so a peer appearing in several lists is looked up once. For
        // example, relationships with peers [a, b], incoming [b] and outgoing [c] give [a, b, c].
        val peerIds = (state.relationships.map { it.peerUserId } +
            state.incomingRequests.map { it.otherUserId } +
            state.outgoingRequests.map { it.otherUserId })
            .distinct()

        // Peers whose path lookup returns null are left out, so the map holds only peers that have
        // a path.
        val avatarPaths = peerIds
            .mapNotNull { peerId -> peerAvatarPath(identity, media, peerId)?.let { peerId to it } }
            .toMap()

        // The whole avatars map is replaced, so peers that have dropped out of the lists lose
        // their entry.
        _uiState.update { current -> current.copy(avatars = avatarPaths) }
    }

    /** Accept an incoming friend request and remember who was just befriended. */
    fun acceptRequest(request: FriendRequest) {
        viewModelScope.launch {
            when (val result = friends.accept(request.requestId)) {
                is AppResult.Success -> {
                    _uiState.update {
                        // The display name from the accept result is used unless it is blank, in
                        // which case the name already on the request is used. The marker is
                        // written before refresh so it survives the reload.
                        it.copy(
                            justFriendsWith = Friend(result.value.otherUserId, result.value.otherDisplayName.ifBlank { request.otherDisplayName }),
                        )
                    }
                    refresh()
                }
                is AppResult.Failure -> _uiState.update { it.copy(error = result.error) }
            }
        }
    }

    /**
     * Refreshes only on success. On failure the request stays listed and only `error` is set.
     */
    fun declineRequest(request: FriendRequest) {
        viewModelScope.launch {
            when (val result = friends.decline(request.requestId)) {
                is AppResult.Success -> refresh()
                is AppResult.Failure -> _uiState.update { it.copy(error = result.error) }
            }
        }
    }

    /**
     * Withdraws an outgoing request, with the same success and failure handling as declineRequest.
     */
    fun cancelRequest(request: FriendRequest) {
        viewModelScope.launch {
            when (val result = friends.cancel(request.requestId)) {
                is AppResult.Success -> refresh()
                is AppResult.Failure -> _uiState.update { it.copy(error = result.error) }
            }
        }
    }

    /** Accept an incoming partner proposal. An accept that returns `alreadyPartners` gets no
     *  "you two are now partners" moment. */
    fun acceptProposal(proposal: PartnerProposal) {
        viewModelScope.launch {
            val result = partners.accept(proposal.requestId)
            // applied is null on failure and also when the backend reports the two users were
            // already partners. Either way, no cue plays and no new partner marker is written.
            val applied = (result as? AppResult.Success)?.value?.takeUnless { it.alreadyPartners }
            if (applied != null) feedback.play(Cue.PARTNER_ACCEPTED)
            // A successful accept also clears any earlier error, because error becomes null here.
            _uiState.update {
                it.copy(
                    changing = null,
                    justPartneredWith = applied?.let {
                        it.otherUserId to it.otherDisplayName.ifBlank { proposal.otherDisplayName }
                    } ?: it.justPartneredWith,
                    error = (result as? AppResult.Failure)?.error,
                )
            }
            // Refreshes after both success and failure.
            refresh()
        }
    }

    /**
     * Refreshes only on success. On failure only `error` is set.
     */
    fun declineProposal(proposal: PartnerProposal) {
        viewModelScope.launch {
            when (val result = partners.decline(proposal.requestId)) {
                is AppResult.Success -> refresh()
                is AppResult.Failure -> _uiState.update { it.copy(error = result.error) }
            }
        }
    }

    /**
     * Withdraws an outgoing proposal. Refreshes only on success; on failure only `error` is set.
     */
    fun cancelProposal(proposal: PartnerProposal) {
        viewModelScope.launch {
            when (val result = partners.cancel(proposal.requestId)) {
                is AppResult.Success -> refresh()
                is AppResult.Failure -> _uiState.update { it.copy(error = result.error) }
            }
        }
    }

    /** Mints an invitation link of [type]; one at a time. */
    fun create(type: RelationshipType) {
        // Returns early while a create is in flight, so repeated taps before it finishes start no
        // second request.
        if (_uiState.value.creating) return
        _uiState.update { it.copy(creating = true, error = null) }
        viewModelScope.launch {
            // Runs the create through appResultOf with the repository's io, giving an AppResult
            // for the branch below.
            val result = appResultOf(invitationRepository.io) { CreateInvitation(invitationRepository, type).create() }
            // No refresh follows. The new invitation reaches the screen only through `created`
            // until the next refresh.
            _uiState.update {
                when (result) {
                    is AppResult.Success -> it.copy(creating = false, created = result.value)
                    is AppResult.Failure -> it.copy(creating = false, error = result.error)
                }
            }
        }
    }

    /** Asks [peerUserId] to become partners. */
    fun propose(peerUserId: String) {
        // `changing` holds the peer id for as long as the propose call is pending.
        _uiState.update { it.copy(changing = peerUserId) }
        viewModelScope.launch {
            val result = partners.propose(peerUserId)
            // Clears `changing`. `error` becomes the failure's error, or null on success.
            // Refreshes either way.
            _uiState.update { it.copy(changing = null, error = (result as? AppResult.Failure)?.error) }
            refresh()
        }
    }

    /**
     * Revokes an invitation and refreshes only on success.
     */
    fun revoke(invitationId: String) {
        viewModelScope.launch {
            when (val result = invitationRepository.revoke(invitationId)) {
                is AppResult.Success -> {
                    // The revoked invitation is removed from the list before the refresh, and
                    // `created` is cleared if it was that invitation, so it vanishes before the
                    // reload ends.
                    _uiState.update { state ->
                        state.copy(
                            invitations = state.invitations.filterNot { it.invitationId == invitationId },
                            created = state.created?.takeIf { it.invitationId != invitationId },
                        )
                    }
                    refresh()
                }
                is AppResult.Failure -> _uiState.update { it.copy(error = result.error) }
            }
        }
    }

    /**
     * Clears `changing` and sets `error` from a failure, or null on success, then refreshes
     * whatever the result.
     */
    fun endPartnership(partnerUserId: String) {
        viewModelScope.launch {
            val result = partners.end(partnerUserId)
            _uiState.update {
                it.copy(changing = null, error = (result as? AppResult.Failure)?.error)
            }
            refresh()
        }
    }

    /**
     * Clears `removing` and sets `error` the same way, then refreshes whatever the result.
     */
    fun removeRelationship(relationshipId: String) {
        viewModelScope.launch {
            val result = invitationRepository.remove(relationshipId)
            _uiState.update {
                it.copy(removing = null, error = (result as? AppResult.Failure)?.error)
            }
            refresh()
        }
    }
}
