/*
 * Serializable record pairing an ARGB colour with edit, author and target identifiers.
 */
package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

@Serializable
data class StyleDto constructor(
    val colorArgb: Int,
    val editId: String,
    val authorUserId: String,
    val authorDeviceId: String,
    val targetId: String,
)
