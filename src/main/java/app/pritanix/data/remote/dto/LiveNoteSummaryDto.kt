package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/** Summary of a live note. */
@Serializable
data class LiveNoteSummaryDto(
    val noteId: String,
    val startedByUserId: String,
    val startedAt: Long,
)
