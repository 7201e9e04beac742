/*
 * Stateless helpers for merging comment counts, picking fallback values, resolving the shown
 * palette id, narrowing a tool selection to the offered presets and filtering live diagnostics.
 * The ColourPickerViewModel flows use resolvePalette and offeringFor.
 */
package app.pritanix.feature.canvas

import app.pritanix.data.local.dao.NoteCount
import app.pritanix.data.local.entity.NoteCommentSummaryEntity
import app.pritanix.domain.drawing.ColourPalette
import app.pritanix.domain.drawing.ToolWheelSelection
import kotlin.math.max

/**
 * Per-note comment counts from the summaries, raised to the fresh count where that is higher.
 */
internal fun mergeCounts(
    counts: List<NoteCount>,
    newSinceRead: List<NoteCommentSummaryEntity>,
): Map<String, Int> = buildMap {
    // Summaries go in first so that the later max keeps the higher of the two counts. A note with
    // no summary is compared against 0.
    newSinceRead.forEach { put(it.noteId, it.count) }
    counts.forEach { count ->
        val held = get(count.noteId) ?: 0
        // For example, summary 3 and count 5 give 5, while summary 7 and count 2 give 7.
        put(count.noteId, max(count.count, held))
    }
}
internal fun Pair<String?, *>.fallbackValue(fallback: String): String =
    this.first ?: fallback
internal fun <T> Pair<T?, T>.fallbackToSecond(
    second: Pair<T?, T>?,
): Pair<T?, T> = when {
    first != null -> this // Prefer first
    second != null -> second // Fallback to second
    else -> this
}

/**
 * Keeps the held id only while it is still listed. An empty list makes first() throw.
 */
internal fun resolvePalette(presets: List<ColourPalette>, heldId: String?): String =
    if (heldId != null && presets.any { it.id == heldId }) heldId
    else presets.first().id

internal fun offeringFor(
    selection: ToolWheelSelection,
    presets: List<app.pritanix.domain.brush.BrushPreset>,
): ToolWheelSelection = selection.offering(presetIds(presets))

internal fun provenForDevices(
    state: app.pritanix.feature.live.LiveDiagnostics,
    loaded: Set<String>,
): List<app.pritanix.domain.live.PeerIdentity> =
    state.provenPeerIdentities.filter { peer -> peer.deviceId in loaded }

internal fun app.pritanix.feature.live.LiveDiagnosticUiState.withDiagnostics(
    state: app.pritanix.feature.live.LiveDiagnostics,
): app.pritanix.feature.live.LiveDiagnosticUiState = copy(
    diagnostics = state,
)
