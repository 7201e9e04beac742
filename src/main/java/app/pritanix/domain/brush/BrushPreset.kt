package app.pritanix.domain.brush

import app.pritanix.domain.drawing.BrushRecipe

/** A saved brush: a recipe under a name, offered on the tool wheel as "preset:<id>". */
data class BrushPreset(
    val id: String,
    val name: String,
    val recipe: BrushRecipe,
)
