/*
 * Returns one of the activity's view-model inputs on demand: selector 0 yields the default
 * factory, 1 the store, and any other value the default creation extras.
 */
package app.pritanix

import kotlin.jvm.functions.Function0

class ActivityViewModelSource(
    private val activity: MainActivity,
    private val selector: Byte,
) : Function0<Any> {
    override fun invoke(): Any {
        return when (selector) {
            0.toByte() -> activity.defaultViewModelProviderFactory
            1.toByte() -> activity.viewModelStore
            else -> activity.defaultViewModelCreationExtras
        }
    }
}
