/*
 * Resume state for CanvasViewModelSpecialMapCollector.emit: on resumption it saves the result,
 * sets label's sign bit and calls emit with null and itself to continue.
 */
package app.pritanix.feature.conversations

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class HomeViewModelSixContinuation(
     val outer: app.pritanix.feature.canvas.CanvasViewModelSpecialMapCollector,
     completion: kotlin.coroutines.Continuation<kotlin.Any?>?,
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: kotlin.Any? = null
    override fun invokeSuspend(result: kotlin.Any?): kotlin.Any? {
            this.result = result
            this.label = this.label or kotlin.Int.Companion.MIN_VALUE
            return outer.emit(null, this)
        }
}
