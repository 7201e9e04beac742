/*
 * Serializable record of one user's removal, stating when it happened and whether rejoining is
 * permitted.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class GroupRemovalDto(
    val userId: String,
    val displayName: String,
    val removedAt: Long,
    val rejoinAllowed: Boolean,
)
