/*
 * Feeds one of NoteHistoryViewModel's collected flows into its shared _uiState: branch 0 reads
 * each value as the GPU-canvas flag, any other branch as an ArtistStatus.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.billing.ArtistStatus

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class NoteHistoryCollector(
    private val model: NoteHistoryViewModel,
    private val branch: Byte,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (branch) {
            0.toByte() -> {
        val active = value as Boolean
        // Turning GPU off mid-replay drops the replay, which needs the renderer; turning it on
        // changes nothing.
        if (!active) {
            model._uiState.update {
                    s -> if (s.replay != null) s.copy(replay = null, replayFailed = true) else s
            }
        }
            }
            else -> {
        val status = value as ArtistStatus
        // The artist flag is computed at the time of emission, so it is only recomputed when the
        // status flow emits again.
        model._uiState.update { it.copy(
            artist = status.activeAt(System.currentTimeMillis()),
        ) }
            }
        }
    }
}
