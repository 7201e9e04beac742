/*
 * Serializable form of a BrushRecipe, which stores the base tool by its name.
 */
package app.pritanix.data.drawing

import app.pritanix.domain.drawing.BrushRecipe
import java.util.TreeMap
import kotlinx.serialization.Serializable

@Serializable
data class BrushRecipeDto(
    val id: String,
    val version: Int,
    val baseTool: String,
    val baseVersion: Int,
    val parameters: Map<String, Float>,
) {
    /**
     * The TreeMap copy makes encoded parameters follow key order, whatever order the recipe's own
     * map iterates in.
     */
    constructor(recipe: BrushRecipe) : this(
        id = recipe.id,
        version = recipe.version,
        baseTool = recipe.baseTool.name,
        baseVersion = recipe.baseVersion,
        parameters = TreeMap(recipe.parameters), // sorted by key
    )
}
