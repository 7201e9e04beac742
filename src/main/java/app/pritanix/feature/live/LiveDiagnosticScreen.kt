/*
 * Builds a diagnostic screen from LiveDiagnosticViewModel's uiState: a settings card with
 * conversation chips and four switches, a session-id field, four action buttons and two result
 * cards. Edits to the text field and chip picks are copied straight into the view model's local
 * flow. The switches and buttons call view model methods instead. Settings receives the State
 * object rather than a snapshot, so each read of uiState.value returns the current state.
 */
package app.pritanix.feature.live

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel

/**
 * A small shell to exercise the live path: pick a conversation, set the switches, start or join a
 * session, and read its result and log.
 */
@Composable
fun LiveDiagnosticScreen(
    modifier: Modifier = Modifier,
    viewModel: LiveDiagnosticViewModel = hiltViewModel(),
) {
    // collectAsState keeps collecting for as long as this composable stays in composition,
    // whatever the lifecycle state.
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(text = "Live diagnostic", style = MaterialTheme.typography.titleLarge)
        Card(modifier = Modifier.fillMaxWidth()) { Settings(viewModel, uiState) }
        // The field shows the stored value, and the stored value is trimmed.
        OutlinedTextField(
            value = state.joinSessionId,
            onValueChange = { id -> viewModel.local.value = viewModel.local.value.copy(joinSessionId = id.trim()) },
            label = { Text("Session to join") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Start and Join differ only in the boolean passed to connect.
            Button(onClick = { viewModel.connect(false) }) { Text("Start") }
            Button(onClick = { viewModel.connect(true) }) { Text("Join") }
            OutlinedButton(onClick = viewModel::stop) { Text("Stop") }
            OutlinedButton(onClick = viewModel::sendTestFrame) { Text("Send") }
        }
        // Both cards are built from the same diagnostics; only the index argument, 0 here and 1
        // below, differs.
        Card(modifier = Modifier.fillMaxWidth(), content = liveDiagnosticCardContent(state.diagnostics, 0))
        Card(modifier = Modifier.fillMaxWidth(), content = liveDiagnosticCardContent(state.diagnostics, 1))
    }
}

/** The conversation chips and the four switches; each row flips its switch when tapped. */
@Composable
private fun Settings(viewModel: LiveDiagnosticViewModel, uiState: State<LiveDiagnosticUiState>) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = "Conversation", style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Chips sit in a plain Row without scrolling.
            for (conversation in uiState.value.conversations) {
                // Selection compares conversationIds, so a chip stays selected when the list holds
                // a new copy of the same conversation.
                FilterChip(
                    selected = uiState.value.selected?.conversationId == conversation.conversationId,
                    // Only the chosen conversation is written into the local state.
                    onClick = { viewModel.local.value = viewModel.local.value.copy(selected = conversation) },
                    label = { Text(conversation.title) },
                )
            }
        }
        // The hint appears only when the list is empty.
        if (uiState.value.conversations.isEmpty()) {
            Text(text = "No conversations yet — pair with another device first.", style = MaterialTheme.typography.bodySmall)
        }
        // In each of the four rows, tapping the row runs LiveDiagnosticToggle with its index (0 to
        // 3), while the switch itself calls the matching setter. The label is rebuilt from the
        // same flag that sets checked.
        SwitchRow(uiState.value.relayOnly, if (uiState.value.relayOnly) "Force TURN relay: on" else "Force TURN relay: off",
            LiveDiagnosticToggle(viewModel, uiState, 0), viewModel::setRelayOnly)
        SwitchRow(uiState.value.avoidRelay, if (uiState.value.avoidRelay) "Avoid TURN relay: on" else "Avoid TURN relay: off",
            LiveDiagnosticToggle(viewModel, uiState, 1), viewModel::setAvoidRelay)
        SwitchRow(uiState.value.verboseLogging, if (uiState.value.verboseLogging) "WebRTC logging: on" else "WebRTC logging: off",
            LiveDiagnosticToggle(viewModel, uiState, 2), viewModel::setVerboseLogging)
        SwitchRow(uiState.value.forgeSignatures, if (uiState.value.forgeSignatures) "Forge signature: on" else "Forge signature: off",
            LiveDiagnosticToggle(viewModel, uiState, 3), viewModel::setForgeSignatures)
    }
}

/**
 * A tap on the Switch goes to onCheckedChange, because the Switch handles its own clicks. A tap
 * anywhere else on the row goes to onClick.
 */
@Composable
private fun SwitchRow(checked: Boolean, label: String, onClick: () -> Unit, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Switch(checked = checked, onCheckedChange = onCheckedChange)
        Text(text = label, style = MaterialTheme.typography.bodyMedium)
    }
}

/** One line of the diagnostic result: [label] on the left, [detail] on the right. */
@Composable
internal fun Field(label: String, detail: String) {
    // SpaceBetween places label at the start and detail at the end.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(text = label, style = MaterialTheme.typography.bodySmall)
        Text(text = detail, style = MaterialTheme.typography.bodySmall)
    }
}
