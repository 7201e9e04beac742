/*
 * Each get returns a new RetainedLifecycleImpl, and DoubleCheck in ActivityRetainedCImpl caches
 * it.
 */
package app.pritanix

import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.internal.Provider

class DaggerNibiApplication_HiltComponents_SingletonC_ActivityRetainedCImpl_SwitchingProvider : Provider<Any> {
  override fun `get`(): Any = RetainedLifecycleImpl()
}
