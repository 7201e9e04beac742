/*
 * Reassembles images sent as indexed chunks without changing the receiver: accept returns a new
 * ImageAssembly together with the joined bytes once the last missing piece arrives, or null while
 * pieces are still outstanding. The caller must keep the returned assembly for the next call.
 */
package app.pritanix.domain.live

/** Collects image chunks per image id until all `count` pieces of an image are present. */
internal data class ImageAssembly(val partial: Map<String, Pieces>) {
    data class Pieces(val count: Int, val received: Map<Int, ByteArray>)

    fun accept(chunk: LiveImageChunk): Pair<ImageAssembly, ByteArray?> {
        /**
         * A malformed chunk leaves the state untouched, for example count 0, index 5 of 5, or more
         * than 32768 bytes of data.
         */
        if (chunk.count !in 1..512 ||
            chunk.index !in 0 until chunk.count ||
            chunk.data.size > 32768
        ) return this to null
        /**
         * Pieces stored under a different count are thrown away, so a changed count starts the
         * image over; a repeated index simply replaces its earlier data.
         */
        val existing = partial[chunk.imageId]?.takeIf { it.count == chunk.count }?.received.orEmpty()
        val received = if (existing.isEmpty()) java.util.Collections.singletonMap(chunk.index, chunk.data)
        else LinkedHashMap<Int, ByteArray>(existing).also { it[chunk.index] = chunk.data }
        val pieces = Pieces(chunk.count, received)
        if (received.size < chunk.count) {
            // Removing the id before re-adding it puts this image last in insertion order, so
            // dropping the first entry removes the least recently updated image.
            val freshWithoutId = partial - chunk.imageId
            // With eight other images pending, the oldest one is dropped.
            val fresh = if (freshWithoutId.size >= 8) {
                freshWithoutId.entries.drop(1).associateBy({ it.key }, { it.value })
            } else freshWithoutId
            val updated = if (fresh.isEmpty()) java.util.Collections.singletonMap(chunk.imageId, pieces)
            else LinkedHashMap(fresh).also { it[chunk.imageId] = pieces }
            return copy(partial = updated) to null
        }
        /**
         * Completion needs received.size == count, and every index lies in 0 until count, so all
         * pieces exist; pieces of 10, 10 and 4 bytes join into 24 bytes.
         */
        val assembled = ByteArray(received.values.sumOf { it.size })
        var offset = 0
        for (index in 0 until chunk.count) {
            val piece = received.getValue(index)
            piece.copyInto(assembled, offset)
            offset += piece.size
        }
        return copy(partial = partial - chunk.imageId) to assembled
    }
}
