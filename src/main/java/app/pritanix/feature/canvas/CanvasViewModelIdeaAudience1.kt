/*
 * Keeps the paused state of CanvasViewModel.ideaAudience: invokeSuspend saves the incoming result,
 * flags the label and calls ideaAudience again with this same object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pritanix.feature.canvas

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

class `CanvasViewModel$ideaAudience$1`(
    @JvmField val viewModel: CanvasViewModel,
    continuation: ContinuationImpl?,
) : ContinuationImpl(continuation) {
    /**
     * Two String slots kept on the object next to label; invokeSuspend leaves them untouched.
     */
    @JvmField var `L$1`: String? = null
    @JvmField var `L$2`: String? = null
    @JvmField var label: Int = 0
    @JvmField var result: Result<Any?> = Result.success(null)

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks a resumption of the suspended call.
        this.label = label or Int.MIN_VALUE
        return viewModel::ideaAudience.startCoroutineUninterceptedOrReturn(this)
    }
}
