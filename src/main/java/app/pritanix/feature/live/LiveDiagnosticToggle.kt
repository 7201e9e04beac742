/*
 * A function object that reads the current UI state when invoked and calls the matching view model
 * setter with the negated flag: kind 0 relay-only, 1 avoid-relay, 2 verbose logging, any other
 * forge signatures.
 */
package app.pritanix.feature.live

import androidx.compose.runtime.State

/** Flips one of the diagnostic switches; [kind] picks which one. */
public class LiveDiagnosticToggle(
    private val model: LiveDiagnosticViewModel,
    private val state: State<LiveDiagnosticUiState>,
    private val kind: Byte,
) : () -> Unit {
    override fun invoke() {
        when (kind.toInt()) {
            0 -> model.setRelayOnly(relayOnly = !state.value.relayOnly)
            1 -> model.setAvoidRelay(avoidRelay = !state.value.avoidRelay)
            2 -> model.setVerboseLogging(verboseLogging = !state.value.verboseLogging)
            else -> model.setForgeSignatures(forgeSignatures = !state.value.forgeSignatures)
        }
    }
}
