/*
 * Rebuilds one region fill, announced by a Begin header, from chunks of up to 16384 bytes, then
 * checks its SHA-256 digest and builds a RegionFill. The header is checked once at construction.
 * After that, accept is called for each chunk under the instance lock, and any failure sets
 * invalid, so every later call returns Invalid.
 */
package app.pritanix.domain.live

import app.pritanix.domain.drawing.RegionFill
import java.security.MessageDigest

/**
 * Accumulates the chunks of one announced region fill and yields the fill once every byte has
 * arrived and the digest matches. Exact duplicate chunks are accepted; a conflicting one
 * invalidates the assembly.
 */
internal class LiveFillAssembler(val begin: LiveFillOperation.Begin) {
    /**
     * Clamped so that a bad header still gets an array of at most 128 slots; such a header is
     * already marked invalid.
     */
    private val pieces = arrayOfNulls<ByteArray>(begin.chunkCount.coerceIn(0, 128))
    private var receivedBytes = 0
    /**
     * chunkCount must equal ceil(totalBytes / 16384): 40000 bytes gives (40000 + 16383) / 16384 =
     * 3 chunks.
     */
    private var invalid = begin.fillId.isBlank() || begin.authorUserId.isBlank() || begin.authorDeviceId.isBlank() ||
        begin.geometryKind !in READABLE_GEOMETRY_KINDS || begin.algorithmVersion !in RegionFill.SUPPORTED_ALGORITHM_VERSIONS ||
        begin.gridWidth !in 1..1536 || begin.gridHeight !in 1..1536 ||
        begin.totalBytes !in 1..2097152 || begin.digest.size != 32 ||
        begin.chunkCount !in 1..128 ||
        begin.chunkCount != ((begin.totalBytes + 16384 - 1) / 16384)

    sealed interface Result {
        data object InProgress : Result

        data class Complete(val fill: RegionFill) : Result

        data object Invalid : Result
    }

    @Synchronized
    fun accept(chunk: LiveFillChunk): Result {
        if (invalid || chunk.fillId != begin.fillId || chunk.count != begin.chunkCount ||
            chunk.index !in pieces.indices || chunk.data.isEmpty() || chunk.data.size > 16384
        ) { invalid = true; return Result.Invalid }
        // Only the last chunk may be short: with 40000 bytes, index 2 must hold 40000 - 32768 =
        // 7232 bytes.
        val expectedDataSize = if (chunk.index == pieces.lastIndex) begin.totalBytes - chunk.index * 16384
        else 16384
        if (chunk.data.size != expectedDataSize) { invalid = true; return Result.Invalid }
        val existing = pieces[chunk.index]
        // An identical repeat is neither stored again nor counted again in receivedBytes.
        if (existing != null) {
            if (!existing.contentEquals(chunk.data)) invalid = true // contradictory replay is never applied
            return if (invalid) Result.Invalid else Result.InProgress
        }
        // The data is copied, so later changes to the chunk's array cannot alter the stored piece.
        pieces[chunk.index] = chunk.data.copyOf()
        receivedBytes += chunk.data.size
        if (receivedBytes != begin.totalBytes || pieces.any { it == null }) return Result.InProgress

        val assembled = ByteArray(begin.totalBytes)
        var offset = 0
        for (piece in pieces) {
            val bytes = requireNotNull(piece)
            bytes.copyInto(assembled, offset)
            offset += bytes.size
        }
        // Kind 3 carries compressed geometry; the digest covers the inflated bitmap.
        val prepared = if (begin.geometryKind == 3) {
            // One bit per grid cell, rounded up to whole bytes: a 100 by 10 grid gives (1000 + 7)
            // / 8 = 125 bytes.
            val packedSize = ((begin.gridWidth.toLong() * begin.gridHeight + 7L) / 8L).toInt()
            FillGeometryCompression.inflate(packedSize, assembled) ?: run { invalid = true; return Result.Invalid }
        } else assembled
        val digestOk = MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(prepared), begin.digest)
        if (!digestOk) { invalid = true; return Result.Invalid }
        // Any exception from the RegionFill constructor is turned into Invalid rather than thrown
        // to the caller.
        val fill = runCatching {
            RegionFill(begin.fillId, begin.authorUserId, begin.authorDeviceId, begin.gridWidth, begin.gridHeight, begin.algorithmVersion, begin.colorArgb, prepared)
        }.getOrNull() ?: run { invalid = true; return Result.Invalid }
        return Result.Complete(fill)
    }

    companion object {
        @JvmField
        val EXTRA_READABLE_GEOMETRY_KINDS = listOf(3)

        // Geometry kinds this client can read.
        @JvmField
        val READABLE_GEOMETRY_KINDS = setOf(2, 3)
    }
}
