/*
 * Decoded usage totals; every field except counters is required, and counters defaults to an empty
 * map.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UsageTotalsDto(
    val days: Int,
    val sharingUsers: Int,
    val sharingDevices: Int,
    val android: Int,
    val ios: Int,
    val counters: Map<String, Long> = emptyMap(),
)
