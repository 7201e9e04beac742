package app.pritanix.domain.live

import app.pritanix.domain.drawing.NormalizedPoint

/**
 * Buffers normalized points and flushes them about every 50 ms or 16 points, whichever comes first.
 * Methods take the current time in milliseconds; the batcher decides nothing about when points arrive.
 */
class StrokeBatcher(
    /** The open stroke's id; null means no stroke is open. */
    var openStrokeId: String? = null,
    var lastFlushMillis: Long = 0L,
    var pending: ArrayList<NormalizedPoint> = ArrayList(),
) {
    /**
     * Appends a point to the open stroke. Returns a points operation when the batch hit its size or
     * time limit; null while still batching or when no stroke is open (the point is dropped).
     */
    fun add(point: NormalizedPoint, nowMillis: Long): LiveStrokeOperation.Points? {
        val strokeId = openStrokeId ?: return null
        pending.add(point)
        // The time limit is checked only when a point arrives. A stroke that goes quiet keeps its
        // batch until the next add or close.
        return if (pending.size >= FLUSH_AFTER_POINTS || nowMillis - lastFlushMillis >= FLUSH_AFTER_MILLIS) {
            flush(nowMillis, strokeId)
        } else {
            null
        }
    }

    /**
     * Closes the open stroke. Returns the operations to send, in order: a final points operation
     * (when finished, holding any still-batched points) and then end or cancel. An empty list means
     * no stroke was open.
     */
    fun close(nowMillis: Long, finished: Boolean): List<LiveStrokeOperation> {
        val strokeId = openStrokeId ?: return emptyList()
        // The flush must run before pending is replaced, or the trailing points are lost. On cancel,
        // the batched points are dropped, not sent.
        val trailing = if (finished) flush(nowMillis, strokeId) else null
        openStrokeId = null
        pending = ArrayList()
        return listOfNotNull(trailing, if (finished) LiveStrokeOperation.End(strokeId) else LiveStrokeOperation.Cancel(strokeId))
    }

    /**
     * Returns null when nothing is batched. In that case lastFlushMillis is left alone, so the time
     * limit keeps counting from the last real flush.
     */
    fun flush(nowMillis: Long, strokeId: String): LiveStrokeOperation.Points? {
        if (pending.isEmpty()) return null
        // The operation holds a copy of the batch, so replacing pending below does not change it.
        val operation = LiveStrokeOperation.Points(strokeId, pending.toList())
        pending = ArrayList()
        lastFlushMillis = nowMillis
        return operation
    }

    private companion object {
        /** Either limit alone triggers a flush; see the check in add. */
        const val FLUSH_AFTER_POINTS = 16
        const val FLUSH_AFTER_MILLIS = 50L
    }
}
