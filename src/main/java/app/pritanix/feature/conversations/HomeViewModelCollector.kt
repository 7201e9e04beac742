/*
 * Runs one of HomeViewModel's background jobs, chosen by classId, inside the given scope. Values 0
 * through 6 collect a flow and pass each emission to a model callback, so those calls suspend
 * until the scope is cancelled or the flow ends. Value 7 and every value not listed run a single
 * load and write the outcome into _uiState.
 */
package app.pritanix.feature.conversations

import app.pritanix.data.repository.ConversationRepositoryImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * Coroutines launched by [HomeViewModel]; [classId] selects which flow is collected or which
 * one-shot load runs.
 */
internal class HomeViewModelCollector(
    private val model: HomeViewModel,
    private val classId: Byte,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        when (classId) {
            0 -> model.liveNotes.drawing.collect { deque ->
                model.onLiveNotesChanged(deque.snapshot())
            }
            // toMap copies the emitted map, so later changes to choices do not alter the map the
            // model already holds.
            1 -> model.homeLayout.choices.collect { map ->
                model.onHomeLayoutChanged(map.toMap())
            }
            // distinctUntilChanged drops emissions whose todaySessions equals the previous one, so
            // surfaceActiveInvitation runs only when the sessions list itself changes, not on
            // every unrelated state update.
            2 -> model._uiState.map { it.todaySessions }
                .distinctUntilChanged()
                .collect { sessions -> model.surfaceActiveInvitation(sessions) }
            // Same filtering as case 2, feeding surfacePartnerTodayNotes instead.
            3 -> model._uiState.map { it.todaySessions }
                .distinctUntilChanged()
                .collect { sessions -> model.surfacePartnerTodayNotes(sessions) }
            // Observes the Room conversation cache and publishes its rows as conversation items.
            4 -> (model.conversationRepository as ConversationRepositoryImpl).cache.observeAll()
                .map { cached ->
                    cached.map { c ->
                        app.pritanix.feature.conversations.model.ConversationItem(
                            user = c.userId?.let { model.profileRepository.cached(it) },
                            conversation = app.pritanix.domain.conversation.Conversation(
                                id = c.id, lastMessageAtEpochMillis = c.lastMessageAtEpochMillis,
                                lastReadAtEpochMillis = c.lastReadAtEpochMillis, unreadCount = c.unreadCount,
                            ),
                            lastMessage = c.preview, lastClientOrdinal = c.clientOrdinal,
                            messageId = c.messageId, senderId = c.senderId,
                            ratedByMe = c.ratedByMe, peerRatedMe = c.peerRatedMe,
                            presenceState = app.pritanix.domain.presence.PresenceState.OFFLINE,
                            lastPresenceStatusAt = null,
                        )
                    }.sortedByDescending { it.conversation.lastMessageAtEpochMillis }
                }
                .collect { model.onConversationsReceived(it) }
            // Cases 5 and 6 forward every value from the attention repository's flows unchanged.
            5 -> model.attentionRepository.pendingPartnerProposal.collect { proposer ->
                model.onPartnerProposalReceived(proposer)
            }
            6 -> model.attentionRepository.pendingFriendRequest.collect { sender ->
                model.onFriendRequestReceived(sender)
            }
            7 -> {
                // Fetches the remaining streak repairs once and folds the answer into _uiState.
                val result = model.conversationRepository.streakRepairsLeft()
                if (result is app.pritanix.domain.error.AppResult.Success) {
                    model._uiState.update {
                        // ?.copy leaves streakRepair null when none is set. Otherwise it replaces
                        // the count and clears both one-time flags: for example, justRepaired true
                        // with 2 left becomes justRepaired false with the fetched count.
                        it.copy(streakRepair = it.streakRepair?.copy(
                            remainingThisMonth = result.value,
                            justRepaired = false,
                            justExpired = false,
                        ))
                    }
                } else if (result is app.pritanix.domain.error.AppResult.Failure) {
                    // Only an Offline error gets the offline message; every other error shows
                    // home_error_remove.
                    model._uiState.update {
                        it.copy(
                            surfaceError =
                                if (result.error is app.pritanix.domain.error.DomainError.Offline) {
                                    app.pritanix.core.ui.UiText.Res(app.pritanix.staging.R.string.home_error_offline)
                                } else {
                                    app.pritanix.core.ui.UiText.Res(app.pritanix.staging.R.string.home_error_remove)
                                },
                        )
                    }
                }
            }
            else -> {
                // Loads the cached relationships; a Failure leaves _uiState untouched.
                when (val result = model.invitationRepository.cachedRelationships()) {
                    is app.pritanix.domain.error.AppResult.Success -> {
                        // Takes the first PARTNER relationship. Its peer becomes the displayed
                        // partner and the preferred tab when ordering conversations.
                        val relationship = result.value.firstOrNull {
                            it.type == app.pritanix.domain.invitation.RelationshipType.PARTNER
                        }
                        // partnerPairRequired is true only for an empty list. Relationships of
                        // other types with no partner give false while displayedPartnerId stays
                        // null.
                        model._uiState.update {
                            it.copy(
                                conversations = model.orderedBy(
                                    preferredTabPeer = relationship?.peerUserId,
                                    conversations = it.conversations,
                                ),
                                displayedPartnerId = relationship?.peerUserId,
                                partnerPairRequired = result.value.isEmpty(),
                            )
                        }
                    }
                    else -> {}
                }
            }
        }
    }
}
