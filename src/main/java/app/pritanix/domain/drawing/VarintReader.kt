package app.pritanix.domain.drawing

/**
 * Reads the varints that [VarintsKt] writes from [array], front to back; [size] is the number of
 * bytes read so far. A read past the end or a varint longer than ten bytes gives null.
 */
class VarintReader(@JvmField val array: ByteArray) {
    @JvmField var size: Int = 0

    /** The next unsigned LEB128 varint, as the raw bits of a long. */
    fun varint(): Long? {
        var result = 0L
        var shift = 0
        while (shift < 64) {
            if (size >= array.size) return null
            val byte = array[size++].toInt() and 0xFF
            result = result or ((byte and 0x7F).toLong() shl shift)
            if (byte and 0x80 == 0) return result
            shift += 7
        }
        return null
    }

    /** The next zigzag varint, decoded back to its signed value. */
    fun signed(): Long? = varint()?.let { (it ushr 1) xor -(it and 1) }
}
