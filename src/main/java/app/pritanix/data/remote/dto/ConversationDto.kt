package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails if conversationId, type, createdAt or updatedAt is missing; other absent fields
 * take their defaults, so membershipVersion becomes 1.
 */
@Serializable
data class ConversationDto(
    val conversationId: String,
    val type: String,
    val createdAt: Long,
    val updatedAt: Long,
    val members: List<ConversationMemberDto> = emptyList(),
    val name: String? = null,
    val ownerUserId: String? = null,
    val membershipVersion: Int = 1,
    /** Most recent note in this conversation; null when absent. */
    val latestNote: LatestNoteDto? = null,
    /** Live notes in this conversation; empty when there are none. */
    val liveNotes: List<LiveNoteSummaryDto> = emptyList(),
    /** Streak for this conversation; null when absent. */
    val streak: StreakDto? = null
)
