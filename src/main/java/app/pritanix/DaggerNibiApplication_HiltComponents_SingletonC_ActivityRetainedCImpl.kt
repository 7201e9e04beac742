/*
 * Defines the activity-retained component, which builds activity components and holds one retained
 * lifecycle that is created lazily and then shared.
 */
package app.pritanix

import dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedLifecycleEntryPoint
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.DoubleCheck
import dagger.internal.Provider

class DaggerNibiApplication_HiltComponents_SingletonC_ActivityRetainedCImpl(
  val singletonCImpl: DaggerNibiApplication_HiltComponents_SingletonC_SingletonCImpl
) : ActivityComponentBuilderEntryPoint,
    ActivityRetainedLifecycleEntryPoint,
    GeneratedComponent {
  /**
   * Self-reference, so this component can be passed on like its parents.
   */
  val activityRetainedCImpl: DaggerNibiApplication_HiltComponents_SingletonC_ActivityRetainedCImpl = this

  /**
   * DoubleCheck makes the first get create the lifecycle, and later gets return that same
   * instance.
   */
  val provideActivityRetainedLifecycleProvider: Provider<Any> =
      DoubleCheck.provider(DaggerNibiApplication_HiltComponents_SingletonC_ActivityRetainedCImpl_SwitchingProvider())
}
