/*
 * Holds one piece of an image's bytes together with its image id, its index and the total count.
 * Equality and hashing use the bytes of data rather than the array reference.
 */
package app.pritanix.domain.live

import java.util.Arrays

/**
 * Один фрагмент изображения.
 */
class LiveImageChunk(
    val imageId: String,
    val data: ByteArray,
    val index: Int,
    val count: Int,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LiveImageChunk) return false
        return imageId == other.imageId &&
            index == other.index &&
            count == other.count &&
            data.contentEquals(other.data)
    }

    /**
     * Each later step multiplies by 31. Two chunks that differ only by 1 in index get hashes 961
     * apart (31 for count, then 31 for data), modulo Int wrap.
     */
    override fun hashCode(): Int {
        var result = imageId.hashCode()
        result = 31 * result + index
        result = 31 * result + count
        result = 31 * result + data.contentHashCode()
        return result
    }

    override fun toString(): String =
        "LiveImageChunk(imageId=$imageId, index=$index, count=$count, data=${Arrays.toString(data)})"
}
