/*
 * Pairs one live session with its signals; a missing signals list decodes as empty.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SessionSyncDto(
    val session: LiveSessionDto,
    val signals: List<SignalDto> = emptyList(),
)
