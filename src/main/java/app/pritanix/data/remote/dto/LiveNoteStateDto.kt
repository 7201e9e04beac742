/*
 * Serializable live note state: who started it, when, and an ended flag defaulting to false.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LiveNoteStateDto(
    val startedByUserId: String,
    val startedAt: Long,
    val ended: Boolean = false,
)
