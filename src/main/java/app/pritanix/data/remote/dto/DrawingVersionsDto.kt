/*
 * Serializable record pairing an integer schema number with a catalog string and nested ideas
 * data.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DrawingVersionsDto(
    val schemaVersion: Int,
    val catalog: String,
    val ideas: IdeasVersionDto,
)
