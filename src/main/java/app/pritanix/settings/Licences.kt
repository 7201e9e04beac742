package app.pritanix.settings

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * One licence entry: its name, its source and its full text. readResource looks up bundled files
 * through this class's class loader, so this class must stay in the module that bundles them.
 */
internal data class Licence(val name: String, val source: String, val text: String)

/** The canvas fonts: (font id, display name). */
internal val CANVAS_FONTS = listOf(
    "amaticsc" to "Amatic SC", "bebasneue" to "Bebas Neue", "bungee" to "Bungee",
    "caveat" to "Caveat", "courierprime" to "Courier Prime",
    "dancingscript" to "Dancing Script", "fredoka" to "Fredoka", "inter" to "Inter",
    "montserrat" to "Montserrat", "pacifico" to "Pacifico",
    "patrickhand" to "Patrick Hand", "playfairdisplay" to "Playfair Display",
    "pressstart2p" to "Press Start 2P", "righteous" to "Righteous",
)

/** A single string field from a JSON object, or null if absent, not a string or blank. */
internal fun JsonObject.text(key: String): String? =
    (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content?.takeIf { it.isNotBlank() }

/** Reads a bundled resource as text, or null if it isn't available. */
internal fun readResource(path: String): String? =
    Licence::class.java.classLoader?.getResourceAsStream(path)?.use { it.readBytes().decodeToString() }
