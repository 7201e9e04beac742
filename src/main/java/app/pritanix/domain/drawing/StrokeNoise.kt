package app.pritanix.domain.drawing

/**
 * A small repeatable noise source (xorshift32): the same seed gives the same sequence, so a
 * stroke's jitter depends only on its seed. [state] must not be zero.
 */
class StrokeNoise(@JvmField var state: Int) {
    /** The next value in [0, 1). */
    fun nextDouble(): Double {
        var x = state
        x = x xor (x shl 13)
        x = x xor (x ushr 17)
        x = x xor (x shl 5)
        state = x
        return (x.toLong() and 0xFFFFFFFFL) / 4294967296.0
    }

    /** The next value in [-1, 1). */
    fun next(): Float = (nextDouble() * 2.0 - 1.0).toFloat()
}
