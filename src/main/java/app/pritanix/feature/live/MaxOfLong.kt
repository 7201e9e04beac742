package app.pritanix.feature.live

/** The larger of two numbers, taken as longs. */
internal val MaxOfLong: (Any?, Any?) -> Long = { previous, next ->
    maxOf((previous as Number).toLong(), (next as Number).toLong())
}
