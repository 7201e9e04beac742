/*
 * Defines the activity-level Hilt component, which holds references to its singleton and
 * activity-retained parent components. Its one method reports which view model classes Hilt may
 * create, as a map keyed by fully qualified class name. Each call builds a fresh immutable map of
 * 30 entries and wraps it in a LazyClassKeyMap, so lookups go by class name string. The component
 * declares no state of its own beyond the two parent references passed in at construction.
 */
package app.pritanix

import app.pritanix.feature.widget.WidgetConfigurationActivity_GeneratedInjector

import com.google.common.collect.ImmutableMap

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.LazyClassKeyMap

/**
 * Both parents must be supplied by the caller. The activity-retained parent is kept alongside the
 * singleton, so bindings from either scope stay reachable from the activity scope.
 */
class DaggerNibiApplication_HiltComponents_SingletonC_ActivityCImpl(
  val singletonCImpl: DaggerNibiApplication_HiltComponents_SingletonC_SingletonCImpl,
  val activityRetainedCImpl: DaggerNibiApplication_HiltComponents_SingletonC_ActivityRetainedCImpl
) : MainActivity_GeneratedInjector,
    WidgetConfigurationActivity_GeneratedInjector,
    ActivityEntryPoint,
    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    GeneratedComponent {
  // Every Hilt view model class name maps to true.
  override fun getViewModelKeys(): LazyClassKeyMap<Boolean> {
    // The expected size of 30 matches the 30 put calls exactly, so the builder never has to grow.
    // buildOrThrow throws IllegalArgumentException if any class name is put twice, so adding a
    // duplicate entry fails when this method is called, not silently. A new map is built on every
    // call rather than cached.
    return LazyClassKeyMap<Boolean>(ImmutableMap.builderWithExpectedSize<String, Boolean>(30).put("app.pritanix.settings.AdminAnalyticsViewModel", true).put("app.pritanix.settings.AdminViewModel", true).put("app.pritanix.settings.ArtistViewModel", true).put("app.pritanix.feature.canvas.CanvasViewModel", true).put("app.pritanix.feature.canvas.ColourPickerViewModel", true).put("app.pritanix.feature.conversations.ConversationMenuViewModel", true).put("app.pritanix.feature.conversations.ConversationViewModel", true).put("app.pritanix.feature.canvas.DrawingPacksViewModel", true).put("app.pritanix.feature.conversations.GroupViewModel", true).put("app.pritanix.guide.GuideViewModel", true).put("app.pritanix.feature.conversations.HomeViewModel", true).put("app.pritanix.feature.invitations.InviteViewModel", true).put("app.pritanix.feature.invitations.JoinPreviewViewModel", true).put("app.pritanix.feature.live.LiveDiagnosticViewModel", true).put("app.pritanix.live.LiveInviteJoinViewModel", true).put("app.pritanix.MainViewModel", true).put("app.pritanix.feature.conversations.NewGroupViewModel", true).put("app.pritanix.feature.canvas.NoteHistoryViewModel", true).put("app.pritanix.feature.invitations.OnboardingViewModel", true).put("app.pritanix.feature.invitations.PartneredViewModel", true).put("app.pritanix.feature.invitations.PreviewViewModel", true).put("app.pritanix.feature.canvas.SPenAutoSendViewModel", true).put("app.pritanix.settings.SettingsViewModel", true).put("app.pritanix.settings.SoundSettingsViewModel", true).put("app.pritanix.feature.canvas.StickerStudioViewModel", true).put("app.pritanix.feature.canvas.stylus.StylusViewModel", true).put("app.pritanix.settings.TermsQuestionViewModel", true).put("app.pritanix.settings.UsageQuestionViewModel", true).put("app.pritanix.feature.widget.WidgetConfigurationViewModel", true).put("app.pritanix.feature.widget.WidgetEntryViewModel", true).buildOrThrow())
  }
}
