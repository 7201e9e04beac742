/*
 * Serializable holder of versioned, language-tagged drawing idea lists.
 */
package app.pritanix.data.drawing

import kotlinx.serialization.Serializable

/**
 * Property names serve as serialized keys, so renaming them changes the format.
 */
@Serializable
data class DrawingIdeasDto(
    val schemaVersion: Int,
    val language: String,
    val ideas: IdeaListsDto,
)
