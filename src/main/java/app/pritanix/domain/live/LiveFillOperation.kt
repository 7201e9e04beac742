/*
 * Declares the sealed family of fill operations for a live drawing session. Begin carries the grid
 * size, algorithm version, colour, byte and chunk totals, geometry kind, the fill and author
 * identifiers, and a digest byte array. Begin is a plain class with hand-written equals, hashCode
 * and toString, so the digest array counts by its bytes rather than by array identity.
 */
package app.pritanix.domain.live

import java.util.Arrays

/**
 * Операции заливки рисунка в live-сессии.
 */
sealed interface LiveFillOperation {
    /**
     * Начало заливки.
     */
    class Begin(
        val gridWidth: Int,
        val gridHeight: Int,
        val algorithmVersion: Int,
        val colorArgb: Int,
        val totalBytes: Int,
        val chunkCount: Int,
        val geometryKind: Int,
        val fillId: String,
        val authorUserId: String,
        val authorDeviceId: String,
        val digest: ByteArray,
    ) {
        /**
         * Compares all eleven fields. digest uses contentEquals, so two Begins built from separate
         * arrays holding the same bytes are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Begin) return false
            return fillId == other.fillId &&
                authorUserId == other.authorUserId &&
                authorDeviceId == other.authorDeviceId &&
                gridWidth == other.gridWidth &&
                gridHeight == other.gridHeight &&
                algorithmVersion == other.algorithmVersion &&
                colorArgb == other.colorArgb &&
                totalBytes == other.totalBytes &&
                digest.contentEquals(other.digest) &&
                chunkCount == other.chunkCount &&
                geometryKind == other.geometryKind
        }

        /**
         * Folds the same fields as equals, with digest by contentHashCode, so equal Begins hash
         * alike. Int overflow wraps silently.
         */
        override fun hashCode(): Int {
            var r = fillId.hashCode()
            r = 31 * r + authorUserId.hashCode()
            r = 31 * r + authorDeviceId.hashCode()
            r = 31 * r + gridWidth
            r = 31 * r + gridHeight
            r = 31 * r + algorithmVersion
            r = 31 * r + colorArgb
            r = 31 * r + totalBytes
            r = 31 * r + digest.contentHashCode()
            r = 31 * r + chunkCount
            r = 31 * r + geometryKind
            return r
        }

        /**
         * Prints the digest byte by byte through Arrays.toString.
         */
        override fun toString(): String =
            "Begin(fillId=$fillId, authorUserId=$authorUserId, authorDeviceId=$authorDeviceId, " +
                "gridWidth=$gridWidth, gridHeight=$gridHeight, algorithmVersion=$algorithmVersion, " +
                "colorArgb=$colorArgb, totalBytes=$totalBytes, digest=${Arrays.toString(digest)}, " +
                "chunkCount=$chunkCount, geometryKind=$geometryKind)"
    }

}
