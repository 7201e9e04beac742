/*
 * Serializable pair of an enabled flag and an integer people count.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EarlyAdopterDto(
    val enabled: Boolean,
    val people: Int,
)
