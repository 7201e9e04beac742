package app.pritanix.feature.live

import java.util.function.Function

/** Hands a Kotlin function to Java code that expects a [Function]. */
internal class WindowGoodbyesFunction(private val function: (Any?) -> Any?) : Function<Any?, Any?> {
    /**
     * Input and result pass through unchanged, nulls included.
     */
    override fun apply(p0: Any?): Any? = function.invoke(p0)
}
