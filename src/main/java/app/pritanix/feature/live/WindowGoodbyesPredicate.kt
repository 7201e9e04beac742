package app.pritanix.feature.live

import java.util.function.Predicate

/** Hands a Kotlin test to Java code that expects a [Predicate]. */
internal class WindowGoodbyesPredicate(private val function: (Any?) -> Any?) : Predicate<Any?> {
    /**
     * A null or non-Boolean result from function throws here.
     */
    override fun test(p0: Any?): Boolean = function.invoke(p0) as Boolean
}
