package app.pritanix.core.drawing

import app.pritanix.domain.drawing.BrushRecipe
import app.pritanix.domain.drawing.Tool
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The one codec for [BrushRecipe] ↔ JSON string. The parameters are encoded in sorted key order
 * (a [kotlin.collections.sortedMap] copy), so two saves of the same recipe produce the same string.
 *
 * The schema is a fixed five keys: (id, version, baseTool, baseVersion, parameters). Any other
 * schema, or any malformed input, decodes to `null`.
 */
object BrushRecipeJson {

    fun encode(recipe: BrushRecipe): String =
        JsonObject(
            mapOf(
                "id" to JsonPrimitive(recipe.id),
                "version" to JsonPrimitive(recipe.version),
                "baseTool" to JsonPrimitive(recipe.baseTool.name),
                "baseVersion" to JsonPrimitive(recipe.baseVersion),
                // A sorted-key copy: the parameters map's order isn't defined, but the output
                // should be deterministic.
                "parameters" to JsonObject(
                    recipe.parameters.toSortedMap().mapValues { (_, v) -> JsonPrimitive(v) },
                ),
            ),
        ).toString()

    fun decode(s: String): BrushRecipe? {
        // Oversized input is rejected before parsing.
        if (s.length > 4096) return null
        // Every failure below (a non-object root, a wrong key set, a non-integer version, an
        // unknown tool name or a non-numeric parameter) throws and is caught as null.
        return try {
            val root = Json.parseToJsonElement(s).jsonObject
            // Exact match: a missing key or an extra key fails the require.
            require(
                root.keys == setOf("id", "version", "baseTool", "baseVersion", "parameters")
            )
            val id = root.getValue("id").jsonPrimitive.content
            val version = root.getValue("version").jsonPrimitive.int
            // valueOf matches the enum name exactly, as encode writes it via name.
            val baseTool = Tool.valueOf(root.getValue("baseTool").jsonPrimitive.content)
            val baseVersion = root.getValue("baseVersion").jsonPrimitive.int
            val params = root.getValue("parameters").jsonObject
            val parameters = buildMap(params.size) {
                for ((k, v) in params) {
                    // A nested object or array value throws here; numbers arrive as text and are
                    // parsed to Float.
                    put(k, v.jsonPrimitive.content.toFloat())
                }
            }
            BrushRecipe(id, version, baseTool, baseVersion, parameters)
        } catch (_: Throwable) {
            null
        }
    }
}
