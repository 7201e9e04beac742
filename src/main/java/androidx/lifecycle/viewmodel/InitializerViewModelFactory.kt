/*
 * Implements ViewModelProvider.Factory, choosing one of three ways to build a view model from the
 * byte given at construction and reading the untyped initializers field as a different type in
 * each way. With 0, create finds the ViewModelInitializer whose class matches the request and
 * invokes it with the creation extras. With 1, it builds a fresh ViewModelCImpl holding thirty
 * SwitchingProviders, maps class names to those providers, runs Hilt's consistency checks and ties
 * a new RetainedLifecycleImpl to the model's cleanup. Any other value treats initializers as a
 * ComponentActivity and returns an ActivityRetainedComponentViewModel backed by a new
 * ActivityRetainedCImpl. The byte and the payload's type must be paired correctly, since every
 * branch casts without checking.
 */
package androidx.lifecycle.viewmodel

import androidx.activity.ComponentActivity
import androidx.compose.ui.spatial.RectList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelKt
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.internal.ViewModelImpl
import androidx.work.impl.AutoMigration_19_20

import app.pritanix.DaggerNibiApplication_HiltComponents_SingletonC.ActivityRetainedCImpl
import app.pritanix.DaggerNibiApplication_HiltComponents_SingletonC.SingletonCImpl
import app.pritanix.DaggerNibiApplication_HiltComponents_SingletonC.SingletonCImpl.SwitchingProvider
import app.pritanix.DaggerNibiApplication_HiltComponents_SingletonC.ViewModelCImpl

import com.android.billingclient.api.zzdn
import com.android.billingclient.api.zzdw
import com.google.common.collect.RegularImmutableMap

import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.Contexts
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedComponentViewModel

import java.io.Closeable
import java.util.Arrays

import javax.inject.Provider

/**
 * Factory that creates an instance of [ViewModel] either from a list of initializers,
 * from the Hilt view model bindings, or as the activity retained component holder,
 * selected by [`$r8$classId`].
 */
class InitializerViewModelFactory(
	initializers: Any,
	classId: Byte
) : ViewModelProvider.Factory {
	/**
	 * Set once in the constructor and read on every create call: 0 and 1 pick their branches, and
	 * any other value picks the activity branch.
	 */
	@JvmField
	val `$r8$classId`: Byte = classId

	/**
	 * Holds an array of ViewModelInitializer when `$r8$classId` is 0, a zzdw when it is 1, and a
	 * ComponentActivity otherwise. Any other pairing fails with ClassCastException inside create.
	 */
	@JvmField
	val initializers: Any = initializers

	@Suppress("UNCHECKED_CAST")
	override fun <T : ViewModel> create(modelClass: Class<T>, extras: MutableCreationExtras): T {
		when (`$r8$classId`.toInt()) {
			0 -> {
				// Converted to a KClass because each initializer's clazz is compared by KClass
				// equality below.
				val viewModelClass = modelClass.kotlin
				val allInitializers = this.initializers as Array<ViewModelInitializer<*>>
				// The search reads a copy of the same length, so it never touches the stored
				// array.
				val initializers = Arrays.copyOf(allInitializers, allInitializers.size)
				// The first match wins, so if two initializers share a class, only the earlier one
				// is used. A subclass does not match an initializer registered for its parent.
				val initializer = initializers.firstOrNull { it.clazz == viewModelClass }
				val initializerInstance = when {
					initializer != null ->
						// normal creation
						if (initializer.initializer != null) {
							// The initializer receives the caller's full extras, so it can read
							// any key the caller put there.
							initializer.initializer.invoke(extras) as ViewModel?
						} else {
							null
						}
					else -> null
				}
				// Three cases end in the same IllegalArgumentException naming the class: no
				// initializer is found, the initializer lambda is null, or the lambda returns
				// null. The cast to T is unchecked.
				return (initializerInstance ?: throw IllegalArgumentException(
					"No initializer set for given class ${viewModelClass.qualifiedName}"
				)) as T
			}
			1 -> {
				// A new lifecycle is made for each created model. It is cleared through the
				// Closeable registered on that model below.
				val lifecycle = RetainedLifecycleImpl()
				val dependencies = this.initializers as zzdw
				// Called only for its effect, since the returned handle is not kept.
				ViewModelKt.createSavedStateHandle(extras)
				// zza must hold the SingletonCImpl, which every provider below shares.
				val singletonCImpl = dependencies.zza as SingletonCImpl
				val viewModelCImpl = ViewModelCImpl()
				// The indices run from 0 to 29 with no gaps, one per field. A new provider needs
				// an unused index, its own field and a matching map entry below.
				viewModelCImpl.adminAnalyticsViewModelProvider = SwitchingProvider(singletonCImpl, 0, 1.toByte())
				viewModelCImpl.adminViewModelProvider = SwitchingProvider(singletonCImpl, 1, 1.toByte())
				viewModelCImpl.artistViewModelProvider = SwitchingProvider(singletonCImpl, 2, 1.toByte())
				viewModelCImpl.canvasViewModelProvider = SwitchingProvider(singletonCImpl, 3, 1.toByte())
				viewModelCImpl.colourPickerViewModelProvider = SwitchingProvider(singletonCImpl, 4, 1.toByte())
				viewModelCImpl.conversationMenuViewModelProvider = SwitchingProvider(singletonCImpl, 5, 1.toByte())
				viewModelCImpl.conversationViewModelProvider = SwitchingProvider(singletonCImpl, 6, 1.toByte())
				viewModelCImpl.drawingPacksViewModelProvider = SwitchingProvider(singletonCImpl, 7, 1.toByte())
				viewModelCImpl.groupViewModelProvider = SwitchingProvider(singletonCImpl, 8, 1.toByte())
				viewModelCImpl.guideViewModelProvider = SwitchingProvider(singletonCImpl, 9, 1.toByte())
				viewModelCImpl.homeViewModelProvider = SwitchingProvider(singletonCImpl, 10, 1.toByte())
				viewModelCImpl.inviteViewModelProvider = SwitchingProvider(singletonCImpl, 11, 1.toByte())
				viewModelCImpl.joinPreviewViewModelProvider = SwitchingProvider(singletonCImpl, 12, 1.toByte())
				viewModelCImpl.liveDiagnosticViewModelProvider = SwitchingProvider(singletonCImpl, 13, 1.toByte())
				viewModelCImpl.liveInviteJoinViewModelProvider = SwitchingProvider(singletonCImpl, 14, 1.toByte())
				viewModelCImpl.mainViewModelProvider = SwitchingProvider(singletonCImpl, 15, 1.toByte())
				viewModelCImpl.newGroupViewModelProvider = SwitchingProvider(singletonCImpl, 16, 1.toByte())
				viewModelCImpl.noteHistoryViewModelProvider = SwitchingProvider(singletonCImpl, 17, 1.toByte())
				viewModelCImpl.onboardingViewModelProvider = SwitchingProvider(singletonCImpl, 18, 1.toByte())
				viewModelCImpl.partneredViewModelProvider = SwitchingProvider(singletonCImpl, 19, 1.toByte())
				viewModelCImpl.previewViewModelProvider = SwitchingProvider(singletonCImpl, 20, 1.toByte())
				viewModelCImpl.sPenAutoSendViewModelProvider = SwitchingProvider(singletonCImpl, 21, 1.toByte())
				viewModelCImpl.settingsViewModelProvider = SwitchingProvider(singletonCImpl, 22, 1.toByte())
				viewModelCImpl.soundSettingsViewModelProvider = SwitchingProvider(singletonCImpl, 23, 1.toByte())
				viewModelCImpl.stickerStudioViewModelProvider = SwitchingProvider(singletonCImpl, 24, 1.toByte())
				viewModelCImpl.stylusViewModelProvider = SwitchingProvider(singletonCImpl, 25, 1.toByte())
				viewModelCImpl.termsQuestionViewModelProvider = SwitchingProvider(singletonCImpl, 26, 1.toByte())
				viewModelCImpl.usageQuestionViewModelProvider = SwitchingProvider(singletonCImpl, 27, 1.toByte())
				viewModelCImpl.widgetConfigurationViewModelProvider = SwitchingProvider(singletonCImpl, 28, 1.toByte())
				viewModelCImpl.widgetEntryViewModelProvider = SwitchingProvider(singletonCImpl, 29, 1.toByte())
				// The entry point resolves to the same viewModelCImpl, so the fields read below
				// are the providers assigned just above.
				val entryPoint = EntryPoints.get(viewModelCImpl, ViewModelFactoriesEntryPoint::class.java) as ViewModelCImpl
				// Map of view model class names to their providers
				val providers: RectList = RegularImmutableMap.builderWithExpectedSize(30)
				// The string argument is the key that is later matched against modelClass.name,
				// and the provider is the value.
				providers.put(entryPoint.adminAnalyticsViewModelProvider, "app.pritanix.settings.AdminAnalyticsViewModel")
				providers.put(entryPoint.adminViewModelProvider, "app.pritanix.settings.AdminViewModel")
				providers.put(entryPoint.artistViewModelProvider, "app.pritanix.settings.ArtistViewModel")
				providers.put(entryPoint.canvasViewModelProvider, "app.pritanix.feature.canvas.CanvasViewModel")
				providers.put(entryPoint.colourPickerViewModelProvider, "app.pritanix.feature.canvas.ColourPickerViewModel")
				providers.put(entryPoint.conversationMenuViewModelProvider, "app.pritanix.feature.conversations.ConversationMenuViewModel")
				providers.put(entryPoint.conversationViewModelProvider, "app.pritanix.feature.conversations.ConversationViewModel")
				providers.put(entryPoint.drawingPacksViewModelProvider, "app.pritanix.feature.canvas.DrawingPacksViewModel")
				providers.put(entryPoint.groupViewModelProvider, "app.pritanix.feature.conversations.GroupViewModel")
				providers.put(entryPoint.guideViewModelProvider, "app.pritanix.guide.GuideViewModel")
				providers.put(entryPoint.homeViewModelProvider, "app.pritanix.feature.conversations.HomeViewModel")
				providers.put(entryPoint.inviteViewModelProvider, "app.pritanix.feature.invitations.InviteViewModel")
				providers.put(entryPoint.joinPreviewViewModelProvider, "app.pritanix.feature.invitations.JoinPreviewViewModel")
				providers.put(entryPoint.liveDiagnosticViewModelProvider, "app.pritanix.feature.live.LiveDiagnosticViewModel")
				providers.put(entryPoint.liveInviteJoinViewModelProvider, "app.pritanix.live.LiveInviteJoinViewModel")
				providers.put(entryPoint.mainViewModelProvider, "app.pritanix.MainViewModel")
				providers.put(entryPoint.newGroupViewModelProvider, "app.pritanix.feature.conversations.NewGroupViewModel")
				providers.put(entryPoint.noteHistoryViewModelProvider, "app.pritanix.feature.canvas.NoteHistoryViewModel")
				providers.put(entryPoint.onboardingViewModelProvider, "app.pritanix.feature.invitations.OnboardingViewModel")
				providers.put(entryPoint.partneredViewModelProvider, "app.pritanix.feature.invitations.PartneredViewModel")
				providers.put(entryPoint.previewViewModelProvider, "app.pritanix.feature.invitations.PreviewViewModel")
				providers.put(entryPoint.sPenAutoSendViewModelProvider, "app.pritanix.feature.canvas.SPenAutoSendViewModel")
				providers.put(entryPoint.settingsViewModelProvider, "app.pritanix.settings.SettingsViewModel")
				providers.put(entryPoint.soundSettingsViewModelProvider, "app.pritanix.settings.SoundSettingsViewModel")
				providers.put(entryPoint.stickerStudioViewModelProvider, "app.pritanix.feature.canvas.StickerStudioViewModel")
				providers.put(entryPoint.stylusViewModelProvider, "app.pritanix.feature.canvas.stylus.StylusViewModel")
				providers.put(entryPoint.termsQuestionViewModelProvider, "app.pritanix.settings.TermsQuestionViewModel")
				providers.put(entryPoint.usageQuestionViewModelProvider, "app.pritanix.settings.UsageQuestionViewModel")
				providers.put(entryPoint.widgetConfigurationViewModelProvider, "app.pritanix.feature.widget.WidgetConfigurationViewModel")
				providers.put(entryPoint.widgetEntryViewModelProvider, "app.pritanix.feature.widget.WidgetEntryViewModel")
				// buildOrThrow throws if two entries share a name. The lookup uses Class.getName,
				// so a nested class must be registered in binary form with a '$' separator. For
				// example, a request for the SettingsViewModel class returns
				// settingsViewModelProvider, while an unregistered class yields null and reaches
				// the check below.
				val provider = providers.buildOrThrow().get(modelClass.name) as Provider<*>?
				val creationCallbackKey: AutoMigration_19_20 = HiltViewModelFactory.CREATION_CALLBACK_KEY
				// This is null unless the caller stored a callback under CREATION_CALLBACK_KEY in
				// the extras.
				val creationCallback = extras.extras.get(creationCallbackKey) as ((Any?) -> Any?)?
				EntryPoints.get(viewModelCImpl, ViewModelFactoriesEntryPoint::class.java)
				// No assisted factories are bound, so this lookup always misses
				val assistedFactory = RegularImmutableMap.EMPTY.get(modelClass)
				val model: ViewModel
				// Each combination of assistedFactory, provider and creationCallback either builds
				// exactly one model or throws. No branch falls back to another source.
				if (assistedFactory == null) {
					// A callback with no assisted factory is rejected even when a provider exists,
					// because this check runs before the provider check.
					if (creationCallback != null) {
						throw IllegalStateException(
							"Found creation callback but class " + modelClass.name +
								" does not have an assisted factory specified in @HiltViewModel."
						)
					}
					// Reached for any class whose name is missing from the map above.
					if (provider == null) {
						throw IllegalStateException(
							"Expected the @HiltViewModel-annotated class " + modelClass.name +
								" to be available in the multi-binding of @HiltViewModelMap but none was found."
						)
					}
					model = provider.get() as ViewModel
				} else {
					if (provider != null) {
						throw AssertionError(
							"Found the @HiltViewModel-annotated class " + modelClass.name +
								" in both the multi-bindings of @HiltViewModelMap and @HiltViewModelAssistedMap."
						)
					}
					if (creationCallback == null) {
						throw IllegalStateException(
							"Found @HiltViewModel-annotated class " + modelClass.name +
								" using @AssistedInject but no creation callback was provided in CreationExtras."
						)
					}
					// The callback receives the assisted factory and must return the model itself.
					model = creationCallback.invoke(assistedFactory) as ViewModel
				}
				// Clear the retained lifecycle together with the view model
				val closeable = Closeable { lifecycle.dispatchOnCleared() }
				// The model's internal impl holds its closeables, so the lifecycle is cleared
				// whenever the model is.
				val viewModelImpl: ViewModelImpl = model.impl
				// If the model is already cleared, the closeable runs at once instead of being
				// added to a list that will not run again.
				if (viewModelImpl.isCleared) {
					ViewModelImpl.closeWithRuntimeException(closeable)
				} else {
					// The add happens under the model's own lock, so it cannot interleave with
					// another thread reading or clearing the same closeables list.
					synchronized(viewModelImpl.lock) {
						viewModelImpl.closeables.add(closeable)
					}
				}
				// The cast to T is unchecked, so a provider that returns a different ViewModel
				// type fails at the caller's use site.
				return model as T
			}
			else -> {
				// The extras are wrapped and handed to the returned view model together with the
				// new component.
				val extrasHolder = zzdn(extras)
				val activity = this.initializers as ComponentActivity
				// The application-level entry point is reached through the activity's application
				// context, and its singletonCImpl field supplies the parent for the new component.
				val singletonCImpl = (EntryPoints.get(
					Contexts.getApplication(activity.applicationContext),
					ActivityRetainedComponentBuilderEntryPoint::class.java
				) as SingletonCImpl).singletonCImpl
				// Each call builds a new component, which lives as long as the returned view model
				// is retained.
				val activityRetainedCImpl = ActivityRetainedCImpl(singletonCImpl)
				// This branch ignores modelClass and always returns this one type, cast to T
				// without a check.
				return ActivityRetainedComponentViewModel(activityRetainedCImpl, extrasHolder) as T
			}
		}
	}
}
