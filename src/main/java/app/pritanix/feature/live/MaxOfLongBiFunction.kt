package app.pritanix.feature.live

import java.util.function.BiFunction

/** [MaxOfLong] as a [BiFunction], for merging values in Java maps. */
internal class MaxOfLongBiFunction : BiFunction<Any?, Any?, Long> {
    /**
     * Both arguments must be Numbers, so 3 and 7L give 7L.
     */
    override fun apply(t: Any?, u: Any?): Long = MaxOfLong(t, u)
}
