/*
 * Holds the suspended state of HomeViewModel.adoptPartnerSlot, including a saved index. Resuming
 * stores the incoming result and calls that method again with this object.
 */
package app.pritanix.feature.conversations

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class HomeViewModelAdoptPartnerSlotContinuation(
     val model: HomeViewModel,
     completion: kotlin.coroutines.Continuation<kotlin.Any?>?,
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: kotlin.Any? = null
    var savedIndex: Int = 0
    override fun invokeSuspend(result: kotlin.Any?): kotlin.Any? {
            this.result = result
            // Setting the sign bit marks this object as resume state, so the re-entered call
            // continues from the stored label.
            this.label = this.label or
                kotlin.Int.Companion.MIN_VALUE
            return model.adoptPartnerSlot(null, this)
        }
}
