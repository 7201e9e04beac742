/*
 * Serializable point holding x and y, with optional pressure and t that default to null.
 */
package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

@Serializable
data class PointDto(val x: Float, val y: Float, val pressure: Float? = null, val t: Int? = null)
