/*
 * Holds a file, a label and the resumed result across suspensions. On resume it sets the label's
 * top bit and calls UsageStore.importLegacy again with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pritanix.data.analytics

import java.io.File
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ImportLegacyContinuation(
    private val store: UsageStore,
    impl: ContinuationImpl?
) : ContinuationImpl(impl) {

    var file: File? = null

    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return store.importLegacy(this)
    }
}
