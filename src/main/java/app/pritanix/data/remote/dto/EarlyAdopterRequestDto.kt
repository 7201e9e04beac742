/*
 * Serializable holder of only the enabled flag, matching EarlyAdopterDto's flag without its count.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EarlyAdopterRequestDto(val enabled: Boolean)
