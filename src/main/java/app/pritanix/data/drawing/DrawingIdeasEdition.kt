package app.pritanix.data.drawing

import app.pritanix.domain.drawing.DrawingIdeas

/**
 * Drawing ideas together with the [language] they are written in.
 */
data class DrawingIdeasEdition(
    val language: String,
    val ideas: DrawingIdeas,
)
