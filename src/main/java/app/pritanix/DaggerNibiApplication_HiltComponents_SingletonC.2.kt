/*
 * Holds, inside a nested view-model scope class, thirty late-initialized provider references, one
 * per view-model name, each typed as a star-projected SwitchingProvider nested in SingletonCImpl.
 * The outer class only serves as a namespace for the nested one. No code here assigns or reads
 * these fields, so whatever builds a ViewModelCImpl must set each provider before anything reads
 * it.
 */
package app.pritanix

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint
import dagger.hilt.internal.GeneratedComponent

/**
 * The private constructor stops code outside this class from creating it. ViewModelCImpl is nested
 * rather than inner, so it needs no outer instance.
 */
class DaggerNibiApplication_HiltComponents_SingletonC private constructor() {
  /**
   * Implements Hilt's ViewModelFactoriesEntryPoint interface and the GeneratedComponent marker, so
   * Hilt's view-model factory can reach this scope through that entry-point type.
   */
  class ViewModelCImpl : ViewModelFactoriesEntryPoint, GeneratedComponent {
    /**
     * Reading any of these lateinit fields before it is assigned throws
     * UninitializedPropertyAccessException. The star projection hides which type each provider
     * yields.
     */
    lateinit var mainViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var artistViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var onboardingViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var previewViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var colourPickerViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var drawingPacksViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var groupViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var termsQuestionViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var usageQuestionViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var stickerStudioViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var widgetConfigurationViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var widgetEntryViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var soundSettingsViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var newGroupViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var inviteViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var adminAnalyticsViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var conversationViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var conversationMenuViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var canvasViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var liveDiagnosticViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var noteHistoryViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var partneredViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var joinPreviewViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var settingsViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var adminViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var stylusViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var sPenAutoSendViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var homeViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    lateinit var guideViewModelProvider: SingletonCImpl.SwitchingProvider<*>

    /**
     * A new view model needs another field like this one, with the same SwitchingProvider<*> type.
     */
    lateinit var liveInviteJoinViewModelProvider: SingletonCImpl.SwitchingProvider<*>
  }
}
