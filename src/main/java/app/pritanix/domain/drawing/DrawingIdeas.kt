package app.pritanix.domain.drawing

import kotlin.random.Random

fun rollReel(
    ideas: List<String>,
    previous: String?,
    count: Int,
    random: Random,
): List<String> {
    val frames = ArrayList<String>()
    var last = previous
    repeat(count) {
        // Avoid repeating the previous pick unless it is the only one left.
        val pool = ideas.filter { it != last }.ifEmpty { ideas }
        // With no ideas the reel ends early, shorter than count.
        val next = pool.randomOrNull(random) ?: return frames
        // Only reached when every idea equals the previous pick; the reel stops rather than repeat
        // it.
        if (next == last) return if (frames.isEmpty()) listOf(next) else frames
        frames += next
        last = next
    }
    return frames
}

/** The drawing ideas offered to each audience. */
data class DrawingIdeas(
    val friend: List<String>,
    val partner: List<String>,
    val group: List<String>,
) {
    /** The ideas for [audience]. */
    fun of(audience: IdeaAudience): List<String> = when (audience) {
        IdeaAudience.FRIEND -> friend
        IdeaAudience.PARTNER -> partner
        IdeaAudience.GROUP -> group
    }
}
