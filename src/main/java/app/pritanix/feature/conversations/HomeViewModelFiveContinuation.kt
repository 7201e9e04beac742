/*
 * Resume state for CanvasViewModelSpecialMapCollector.emit: resuming records the result, sets
 * label's sign bit and calls emit again with null and this object, so it continues from label.
 */
package app.pritanix.feature.conversations

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class HomeViewModelFiveContinuation(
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
