/*
 * Each call reads a fresh number from the wrapped function, negates it when kind is 0, then
 * divides it by divisor.
 */
package app.pritanix.feature.conversations

internal class SwipeDelta(
    private val function: () -> Number,
    private val divisor: Float,
    private val kind: Byte,
) : Function0<Float> {
    override fun invoke(): Float {
        val kind = this.kind
        val function = function
        val f =
            if (kind.toInt() == 0) {
                -function.invoke().toFloat()
            } else {
                function.invoke().toFloat()
            }
        // For example, a reading of 30 with divisor 60 and kind 0 gives -0.5.
        return f / divisor
    }
}
