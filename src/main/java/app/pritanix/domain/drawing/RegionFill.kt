package app.pritanix.domain.drawing

/**
 * One member's fill of a bounded region of the board, stored as a coarse packed bit
 * mask rather than screen coordinates.
 *
 * Equality compares every field, including the mask's contents.
 */
class RegionFill(
    val fillId: String,
    val authorUserId: String,
    val authorDeviceId: String,
    /** Mask width in coarse cells; bounded. */
    val gridWidth: Int,
    /** Mask height in coarse cells; bounded. */
    val gridHeight: Int,
    /** Which membership rule produced this mask (see [SUPPORTED_ALGORITHM_VERSIONS]). */
    val algorithmVersion: Int,
    val colorArgb: Int,
    /** Packed mask bits, MSB-first; length is exactly `(cells + 7) / 8`. */
    bytes: ByteArray,
) {
    /** The mask's own copy. */
    val coverage: ByteArray = bytes.copyOf()

    init {
        require(fillId.isNotBlank())
        require(authorUserId.isNotBlank() && authorDeviceId.isNotBlank())
        require(gridWidth in 1..MAX_GRID_DIMENSION && gridHeight in 1..MAX_GRID_DIMENSION)
        // 1536 × 1536 = 2,359,296, so the cell count always fits in an Int for the index
        // arithmetic below.
        require(gridWidth.toLong() * gridHeight <= 2_359_296L)
        require(algorithmVersion in SUPPORTED_ALGORITHM_VERSIONS)
        require(
            coverage.size ==
                ((gridWidth.toLong() * gridHeight + 7) / 8).toInt(),
        )
        // Padding bits past the last cell must be zero, or two encodings of the same
        // coverage would compare unequal.
        val tail = (gridWidth * gridHeight) and 7
        // When the cell count is a multiple of 8, the last byte is all cells and has no padding.
        if (tail != 0) {
            // Example: 10 cells gives tail 2 and padding 0xC0, so the low six bits of the last
            // byte must be zero.
            val padding = (0xFF shl (8 - tail)) and 0xFF
            require(coverage.last().toInt() and padding.inv() and 0xFF == 0)
        }
        // A fill must cover at least one cell.
        require(coverage.any { it != 0.toByte() })
    }

    /** Whether [cell] (cell index) is inside this fill's coverage. */
    fun covers(cell: Int): Boolean =
        cell in 0 until gridWidth * gridHeight &&
            coverage[cell ushr 3].toInt() and (1 shl (7 - (cell and 7))) != 0

    /** True for fills made by algorithm version 2. */
    val paintsOver: Boolean get() = algorithmVersion == 2

    /**
     * Arrays compare by reference by default, so the mask is compared by content.
     */
    override fun equals(other: Any?): Boolean = other is RegionFill &&
        fillId == other.fillId &&
        authorUserId == other.authorUserId &&
        authorDeviceId == other.authorDeviceId &&
        gridWidth == other.gridWidth &&
        gridHeight == other.gridHeight &&
        algorithmVersion == other.algorithmVersion &&
        colorArgb == other.colorArgb &&
        coverage.contentEquals(other.coverage)

    /**
     * This uses contentHashCode so equal masks hash alike, matching equals.
     */
    override fun hashCode(): Int = 31 * (31 * (31 * (31 * (31 * (31 * (31 *
        fillId.hashCode() + authorUserId.hashCode()) + authorDeviceId.hashCode()) +
        gridWidth) + gridHeight) + algorithmVersion) + colorArgb) + coverage.contentHashCode()

    /** A safe copy of the packed coverage. */
    fun packedMask(): ByteArray = coverage.copyOf()

    /**
     * pack leaves the padding bits zero, but an all-false membership still fails the non-empty
     * check.
     */
    companion object {
        /** Longest grid edge, in cells, a mask may have. */
        const val MAX_GRID_DIMENSION = 1536

        /** Algorithm versions a fill may carry. */
        val SUPPORTED_ALGORITHM_VERSIONS = 1..2

        /** Packs a membership mask (MSB-first); the inverse of [covers]. */
        fun pack(membership: BooleanArray): ByteArray =
            ByteArray((membership.size + 7) / 8).also { bytes ->
                membership.forEachIndexed { index, member ->
                    if (member) bytes[index ushr 3] = (bytes[index ushr 3].toInt() or
                        (1 shl (7 - (index and 7)))).toByte()
                }
            }
    }
}
