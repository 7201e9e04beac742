/*
 * Keeps editable screen state in a MutableStateFlow and combines it with the controller's
 * diagnostics flow into uiState, which stays shared for five seconds after the last subscriber
 * leaves. At creation it fills the profile and conversation list from the repositories. The switch
 * setters update local state, and all except setRelayOnly also set the matching controller
 * property at once. connect, stop and sendTestFrame pass calls to LiveSessionController, reading
 * local state and the controller's current diagnostics.
 */
package app.pritanix.feature.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.identity.IdentityRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import java.util.UUID
import app.pritanix.feature.live.wire.EnvelopeDto
import app.pritanix.feature.live.wire.StrokeCancelDto

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** A small shell to exercise the live path. */
@HiltViewModel
public class LiveDiagnosticViewModel @Inject constructor(
    private val identity: IdentityRepository,
    private val conversations: ConversationRepository,
    internal val controller: LiveSessionController,
) : ViewModel() {

    /**
     * Holds everything except diagnostics that matters; its diagnostics field is never read,
     * because uiState takes that value from the controller instead.
     */
    internal val local = MutableStateFlow(LiveDiagnosticUiState())

    /** The local state together with the controller's latest [LiveDiagnostics]. */
    public val uiState: StateFlow<LiveDiagnosticUiState> =
        combine(
            local,
            controller.diagnostics,
        ) { localState, diagnostics ->
            LiveDiagnosticUiState(
                profile = localState.profile,
                conversations = localState.conversations,
                selected = localState.selected,
                joinSessionId = localState.joinSessionId,
                relayOnly = localState.relayOnly,
                avoidRelay = localState.avoidRelay,
                forgeSignatures = localState.forgeSignatures,
                verboseLogging = localState.verboseLogging,
                diagnostics = diagnostics,
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LiveDiagnosticUiState())

    init {
        viewModelScope.launch {
            // The inner launch runs profile collection alongside conversation collection; without
            // it, the conversation collect would not start until the profiles flow completed.
            launch {
                identity.profiles().collect { profiles ->
                    local.value = local.value.copy(profile = profiles.firstOrNull())
                }
            }
            // An existing selection is kept; only when nothing is selected does the first
            // conversation become selected, and an empty list leaves it null.
            conversations.observe().collect { list ->
                local.value = local.value.copy(conversations = list, selected = local.value.selected ?: list.firstOrNull())
            }
        }
    }

    /**
     * Relay-only stays in local state and reaches the controller only as an argument to connect.
     */
    public fun setRelayOnly(relayOnly: Boolean) { local.value = local.value.copy(relayOnly = relayOnly) }
    public fun setAvoidRelay(avoidRelay: Boolean) {
        local.value = local.value.copy(avoidRelay = avoidRelay)
        controller.avoidRelay = avoidRelay
    }
    public fun setForgeSignatures(forgeSignatures: Boolean) {
        local.value = local.value.copy(forgeSignatures = forgeSignatures)
        controller.forgeSignatures = forgeSignatures
    }
    public fun setVerboseLogging(verboseLogging: Boolean) {
        local.value = local.value.copy(verboseLogging = verboseLogging)
        controller.verboseLogging = verboseLogging
    }

    /** [join] = true joins the entered session id, which must not be blank; false starts a new session. */
    public fun connect(join: Boolean) {
        val state = local.value
        // The call returns without starting anything if there is no profile, no selected
        // conversation, or, when joining, a blank join id; for example, join = true with "  " does
        // nothing, while join = false passes a null sessionId.
        val profile = state.profile ?: return
        val peer = state.selected ?: return
        val joinId = if (join) state.joinSessionId.takeIf { it.isNotBlank() } ?: return else null
        controller.start(
            conversationId = peer.conversationId,
            noteId = null,
            sessionId = joinId,
            localDeviceId = profile.deviceId,
            relayOnly = state.relayOnly,
            localUserId = profile.userId,
        )
    }

    /** Ends the session under test. */
    public fun stop() {
        controller.stop()
    }

    /** Sends one stroke-cancel frame to the session's peers, to see frames cross; needs a profile and a session. */
    public fun sendTestFrame() {
        val profile = local.value.profile ?: return
        // The session id is read from the controller's current diagnostics value, not from
        // uiState, so this works even when nothing collects uiState.
        val sessionId = controller.diagnostics.value.sessionId ?: return
        // Each send gets a fresh messageId; the strokeId stays fixed.
        val envelope = EnvelopeDto(
            sessionId = sessionId,
            senderUserId = profile.userId,
            senderDeviceId = profile.deviceId,
            messageId = UUID.randomUUID().toString(),
            strokeCancel = StrokeCancelDto(strokeId = "diagnostic"),
        )
        // The envelope is encoded by LiveProtocol and the result is handed to the controller to
        // send.
        controller.send(LiveProtocol.encode(envelope))
    }
}
