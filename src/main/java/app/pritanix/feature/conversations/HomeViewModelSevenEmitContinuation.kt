/*
 * Resume state for HomeViewModelCollector1.emit that also keeps a list in items across the
 * suspension. Resuming records the result, sets label's sign bit and re-enters emit with this
 * object.
 */
package app.pritanix.feature.conversations

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class HomeViewModelSevenEmitContinuation(
     val outer: HomeViewModelCollector1,
     completion: kotlin.coroutines.Continuation<kotlin.Any?>?,
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: kotlin.Any? = null
    var items: kotlin.collections.List<*>? = null
    override fun invokeSuspend(result: kotlin.Any?): kotlin.Any? {
            this.result = result
            this.label = this.label or kotlin.Int.Companion.MIN_VALUE
            return outer.emit(null, this)
        }
}
