/*
 * Parses a JSON drawing-ideas document into an edition with trimmed entries; any failed check
 * throws instead of returning.
 */
package app.pritanix.data.drawing

import app.pritanix.domain.drawing.DrawingIdeas
import kotlinx.serialization.json.Json

/** 涂写点子的解码。 */
internal object DrawingIdeasCodec {

    private val json = Json {
        // Unknown fields in the input are skipped rather than failing the parse.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun decode(s: String): DrawingIdeasEdition? {
        require(s.length <= 65536)
        val dto = json.decodeFromString(DrawingIdeasDto.serializer(), s)
        require(dto.schemaVersion == 1)
        // Accepts two or three lowercase letters, e.g. "en" or "yue".
        require(dto.language.matches(Regex("[a-z]{2,3}")))
        val ideas = dto.ideas
        for (list in listOf(ideas.friend, ideas.partner, ideas.group)) {
            require(list.size in 1..200)
        }
        for (list in listOf(ideas.friend, ideas.partner, ideas.group)) {
            for (text in list) {
                // Length is checked before trimming, so surrounding spaces count toward the limit
                // of 80.
                require(text.isNotBlank() && text.length <= 80)
            }
        }
        return DrawingIdeasEdition(
            language = dto.language,
            ideas = DrawingIdeas(
                friend = dto.ideas.friend.map { it.trim() },
                partner = dto.ideas.partner.map { it.trim() },
                group = dto.ideas.group.map { it.trim() },
            ),
        )
    }
}
