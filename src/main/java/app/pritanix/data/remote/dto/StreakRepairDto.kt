/*
 * Nests a full StreakDto with an optional repairsLeft count, which decodes as null when the
 * payload omits it.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StreakRepairDto(
    val streak: StreakDto,
    val repairsLeft: Int? = null,
)
