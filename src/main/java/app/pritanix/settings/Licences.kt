package app.pritanix.settings

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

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

/**
 * The licences shown under About: the canvas fonts (assets), then the libraries listed in the
 * bundled `licences.json` (objects with id, name, version, licence, text, url). Entries without an
 * id or a name are skipped; a missing file lists no libraries.
 */
internal fun bundledLicences(): Pair<List<Licence>, List<Licence>> {
    val assets = CANVAS_FONTS.map { (id, name) -> Licence(id, name, null, "SIL Open Font License 1.1", null, null) }
    val libraries = readResource("licences.json")
        ?.let { runCatching { Json.parseToJsonElement(it) as? JsonArray }.getOrNull() }
        .orEmpty()
        .mapNotNull { element ->
            val entry = element as? JsonObject ?: return@mapNotNull null
            Licence(
                id = entry.text("id") ?: return@mapNotNull null,
                name = entry.text("name") ?: return@mapNotNull null,
                version = entry.text("version"),
                licenceName = entry.text("licence").orEmpty(),
                text = entry.text("text"),
                url = entry.text("url"),
            )
        }
    return assets to libraries
}
