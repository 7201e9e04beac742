/*
 * Keeps the resumed result and sets the label's top bit, turning label 1 into 0x80000001, then
 * re-enters UsageStore.days with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pritanix.data.analytics

import kotlin.coroutines.jvm.internal.ContinuationImpl

class DaysContinuation(
    private val store: UsageStore,
    impl: ContinuationImpl?
) : ContinuationImpl(impl) {

    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return store.days(this)
    }
}
