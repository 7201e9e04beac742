/*
 * Runs beforeAction and then action with the stored argument, which may be null, whenever this
 * no-argument callback is called. Every classId runs the same two calls in the same order.
 */
package app.pritanix.feature.conversations

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class HomeScreenLambda26(
    private val beforeAction: Function0<Any?>,
    private val action: Function1<Any?, Any?>,
    private val argument: String?,
    private val classId: Byte,
) : Function0<Unit> {
    override fun invoke() {
        when (classId.toInt()) {
            0 -> {
                beforeAction.invoke()
                action.invoke(argument)
            }
            1 -> {
                beforeAction.invoke()
                action.invoke(argument)
            }
            else -> {
                beforeAction.invoke()
                action.invoke(argument)
            }
        }
    }
}
