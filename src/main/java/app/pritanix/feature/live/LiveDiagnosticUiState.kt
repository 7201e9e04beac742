/*
 * Immutable state for the live diagnostics screen: profile, conversations and selection, join
 * session id, four switch flags and the latest diagnostics, all defaulting to empty, null or off.
 */
package app.pritanix.feature.live

import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.identity.Profile

data class LiveDiagnosticUiState(
    val profile: Profile? = null,
    val conversations: List<Conversation> = emptyList(),
    val selected: Conversation? = null,
    val joinSessionId: String = "",
    val relayOnly: Boolean = false,
    val avoidRelay: Boolean = false,
    val forgeSignatures: Boolean = false,
    val verboseLogging: Boolean = false,
    val diagnostics: LiveDiagnostics = LiveDiagnostics(),
)
