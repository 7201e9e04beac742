/*
 * Builds the body of a diagnostics card as a composable lambda over ColumnScope, choosing between
 * two layouts by [kind]. Kind 0 shows a titled column of label and value rows, each taken from one
 * field of LiveDiagnostics, with missing values shown as a dash. Every other kind shows a titled
 * column with one text line per log entry. The lambda reads diagnostics each time it is composed,
 * so it shows whatever snapshot was passed in.
 */
package app.pritanix.feature.live

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Card content for [diagnostics]: [kind] 0 lists the result fields, any other value shows the log. */
internal fun liveDiagnosticCardContent(diagnostics: LiveDiagnostics, kind: Byte): @Composable ColumnScope.() -> Unit = {
    when (kind.toInt()) {
        0 -> {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(text = "Result", style = MaterialTheme.typography.titleSmall)
                Field("state", diagnostics.state.name)
                val sessionId = diagnostics.sessionId
                Field("session", sessionId ?: "—")
                val peerDeviceId = diagnostics.peerDeviceId
                val peer = if (peerDeviceId == null) null else {
                    // Only the first 8 characters of the peer device id are shown; take returns
                    // shorter ids whole, so a 5-character id appears unchanged.
                    peerDeviceId.take(8)
                }
                Field("peer", peer ?: "—")
                Field("relay only", diagnostics.relayOnly.toString())
                // Sorting gives a stable order whatever order the types were collected in; an
                // empty set joins to an empty string, not a dash.
                val localCandidates = diagnostics.localCandidateTypes.sorted()
                Field("local candidates", localCandidates.joinToString())
                val remoteCandidates = diagnostics.remoteCandidateTypes.sorted()
                Field("remote candidates", remoteCandidates.joinToString())
                val selectedPath = diagnostics.selectedPath
                Field("selected path", selectedPath ?: "—")
                Field("peer authenticated", diagnostics.peerAuthenticated.toString())
                val rejection = diagnostics.rejection
                val rejectionName = if (rejection == null) null else rejection.name
                Field("rejection", rejectionName ?: "—")
                val failure = diagnostics.failure
                val failureName = if (failure == null) null else failure.name
                Field("failure", failureName ?: "—")
                val unreachable = diagnostics.unreachableServers.size
                // A count of zero shows a dash rather than "0".
                Field("unreachable servers", if (unreachable > 0) unreachable.toString() else "—")
                val started = diagnostics.startedAtMillis
                val connected = diagnostics.connectedAtMillis
                // Both timestamps are needed, otherwise the row shows a dash; for example, started
                // 1000 and connected 1250 give "250 ms".
                val setupMs = if (connected == null) null else if (started == null) null else connected - started
                Field("setup", if (setupMs != null) "${setupMs} ms" else "—")
                Field("frames sent / received", "${diagnostics.framesSent} / ${diagnostics.framesReceived}")
            }
        }
        else -> {
            Column(modifier = Modifier.padding(12.dp)) {
                Text(text = "Log", style = MaterialTheme.typography.titleSmall)
                // Entries appear in list order, and an empty log leaves only the heading.
                for (entry in diagnostics.log) {
                    Text(text = entry, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
