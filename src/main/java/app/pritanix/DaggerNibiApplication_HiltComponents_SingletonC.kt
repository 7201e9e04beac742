/*
 * Builds and holds the application-wide object graph for Dagger's Hilt integration. SingletonCImpl
 * declares one provider field per binding, 121 in all, and its init block assigns every one of
 * them when the component is constructed, without calling get() on any, so no binding object
 * exists yet after construction. Most fields wrap a SwitchingProvider in DoubleCheck, so the
 * object is made on first get() and reused afterwards; eight use SingleCheck, and three start as
 * DelegateFactory placeholders that are filled later in init. The DAO accessors read the database
 * binding and return one of its DAOs.
 */
package app.pritanix

import androidx.navigation.internal.NavContext

import app.pritanix.data.local.NibiDatabase
import app.pritanix.data.local.dao.ConversationCacheDao_Impl
import app.pritanix.data.local.dao.NoteCacheDao_Impl
import app.pritanix.data.local.dao.NoteCommentDao_Impl
import app.pritanix.data.local.dao.PendingRevisionDao_Impl
import app.pritanix.data.local.dao.RelationshipCacheDao_Impl
import app.pritanix.feature.widget.WidgetPinnedReceiver_GeneratedInjector

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint
import dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint
import dagger.hilt.internal.GeneratedComponent
import dagger.internal.DelegateFactory
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import dagger.internal.Provider
import dagger.internal.SingleCheck

/**
 * Acts only as an enclosing type: it declares no state or methods of its own, and every binding
 * lives in the nested SingletonCImpl.
 */
class DaggerNibiApplication_HiltComponents_SingletonC {

  /**
   * One instance of this class owns every cached singleton below, because the caches are instance
   * fields, so a second instance would hold a wholly separate set. The constructor only stores
   * applicationContextModule; all provider wiring happens in init, after the property initialiser
   * for singletonCImpl has run.
   */
  class SingletonCImpl(
    val applicationContextModule: NavContext,
  ) : NibiApplication_GeneratedInjector,
      WidgetPinnedReceiver_GeneratedInjector,
      ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Kotlin runs this initialiser before the init block because it is declared above it, so the
     * self-reference is already set when init passes this to each SwitchingProvider.
     */
    val singletonCImpl: SingletonCImpl = this

    /**
     * Every provider field is typed Provider<*>, so get() yields an untyped value and each
     * consumer must cast it, as the DAO accessors do with the database. These are vals without
     * initialisers, so Kotlin requires init to assign each exactly once before construction
     * finishes.
     */
    val provideFirebaseAuthProvider: Provider<*>
    val provideAppEnvironmentProvider: Provider<*>
    val verificationEmailSenderProvider: Provider<*>
    val firebaseAccountsProvider: Provider<*>
    val provideAuthTokenProvider: Provider<*>
    val sessionStoreProvider: Provider<*>
    val firebaseAuthInterceptorProvider: Provider<*>
    val provideOkHttpClientProvider: Provider<*>
    val provideJsonProvider: Provider<*>
    val provideRetrofitProvider: Provider<*>
    val provideControlPlaneApiProvider: Provider<*>
    /**
     * Feeds all five DAO accessors at the end of the class; because it is wrapped in DoubleCheck,
     * they all share the one database object it yields.
     */
    val provideDatabaseProvider: Provider<*>
    val revisionRendererProvider: Provider<*>
    val provideMediaCacheDirectoryProvider: Provider<*>
    val mediaCacheProvider: Provider<*>
    val localStickerStoreProvider: Provider<*>
    val provideWorkManagerProvider: Provider<*>
    /**
     * One of three fields typed DelegateFactory<Any> rather than Provider<*>. The concrete type is
     * needed because init calls DelegateFactory.setDelegate on these fields once their real
     * provider exists. In Dagger's DelegateFactory, a get() made before that point fails instead
     * of returning a value.
     */
    val conversationRepositoryImplProvider: DelegateFactory<Any>
    val provideUnauthenticatedClientProvider: Provider<*>
    val mediaTransferProvider: Provider<*>
    val provideIoDispatcherProvider: Provider<*>
    val mediaRepositoryImplProvider: Provider<*>
    val stickerRepositoryImplProvider: Provider<*>
    val liveNotesStoreProvider: Provider<*>
    val gpuCanvasStoreProvider: Provider<*>
    val noteRepositoryImplProvider: Provider<*>
    /**
     * Second placeholder. Its real provider, key 14, is attached in init just before the one for
     * conversationRepositoryImplProvider, which has key 1.
     */
    val localConversationRemovalProvider: DelegateFactory<Any>
    val invitationRepositoryImplProvider: Provider<*>
    val deviceKeyStoreProvider: Provider<*>
    val provideIdentityKeySourceProvider: Provider<*>
    val provideCredentialStoreProvider: Provider<*>
    val accountSessionStoreProvider: Provider<*>
    val storedLegacyCredentialsProvider: Provider<*>
    val provideLegacyCredentialsProvider: Provider<*>
    val provideAppPreferencesProvider: Provider<*>
    val savedColoursStoreProvider: Provider<*>
    val homeLayoutStoreProvider: Provider<*>
    val mutedConversationsStoreProvider: Provider<*>
    /**
     * Third placeholder, created last of the three but the first to receive its delegate, key 20.
     */
    val workManagerWidgetRefreshSchedulerProvider: DelegateFactory<Any>
    val savedToolsStoreProvider: Provider<*>
    val localDataWiperProvider: Provider<*>
    val provideAccountProvider: Provider<*>
    val workManagerPushTokenSchedulerProvider: Provider<*>
    val provideFirebaseMessagingProvider: Provider<*>
    val firebasePushTokenResetProvider: Provider<*>
    val workManagerOutboxSchedulerProvider: Provider<*>
    val identityRepositoryImplProvider: Provider<*>
    val widgetContentSourceImplProvider: Provider<*>
    val draftPreviewRepositoryImplProvider: Provider<*>
    /**
     * The eight fields ending in _AssistedFactoryProvider, and only those, are wrapped with
     * SingleCheck in init instead of DoubleCheck. SingleCheck also caches its first result, but
     * without locking, so concurrent first calls may each build a value before one is kept.
     */
    val groupAccessRevokedWorker_AssistedFactoryProvider: Provider<*>
    val notePushSyncWorker_AssistedFactoryProvider: Provider<*>
    val inMemoryNoteUpdateBusProvider: Provider<*>
    val roomCommentOutboxProvider: Provider<*>
    val replyReminderNotificationsProvider: Provider<*>
    val outboxSenderProvider: Provider<*>
    val outboxWorker_AssistedFactoryProvider: Provider<*>
    val profileRefreshWorker_AssistedFactoryProvider: Provider<*>
    val pushTokenRepositoryImplProvider: Provider<*>
    val pushTokenWorker_AssistedFactoryProvider: Provider<*>
    val stickerLibraryRepositoryProvider: Provider<*>
    val stickerLibraryWorker_AssistedFactoryProvider: Provider<*>
    val provideUsageScopeProvider: Provider<*>
    val provideUsageRecorderProvider: Provider<*>
    val usageReporterProvider: Provider<*>
    val usageWorker_AssistedFactoryProvider: Provider<*>
    val widgetRefreshWorker_AssistedFactoryProvider: Provider<*>
    val workManagerProfileRefreshSchedulerProvider: Provider<*>
    val workManagerUsageSchedulerProvider: Provider<*>
    val usageGaugesProvider: Provider<*>
    val usageTrackerProvider: Provider<*>
    val stylusPreferencesStoreProvider: Provider<*>
    val lifecycleProvider: Provider<*>
    val commentRepositoryImplProvider: Provider<*>
    val revenueCatPurchasesProvider: Provider<*>
    val liveRoomSocketsProvider: Provider<*>
    val liveSignalingRepositoryImplProvider: Provider<*>
    val keystorePeerSignerProvider: Provider<*>
    val inMemorySignalNudgeBusProvider: Provider<*>
    val androidNetworkChangesProvider: Provider<*>
    val liveInviteRepositoryImplProvider: Provider<*>
    val inMemoryLiveInviteAnswerBusProvider: Provider<*>
    val processAppForegroundProvider: Provider<*>
    val liveNotesImplProvider: Provider<*>
    val liveSessionControllerProvider: Provider<*>
    val provideLiveInviteInboxProvider: Provider<*>
    val liveInviteNotificationsProvider: Provider<*>
    val liveInviteCoordinatorProvider: Provider<*>
    val drawingIdeasRepositoryImplProvider: Provider<*>
    val drawingUpdatesImplProvider: Provider<*>
    val feedbackPreferencesStoreProvider: Provider<*>
    val androidFeedbackProvider: Provider<*>
    val adminRepositoryImplProvider: Provider<*>
    val entitlementRepositoryImplProvider: Provider<*>
    val drawingDraftRepositoryImplProvider: Provider<*>
    val localPhotoStoreProvider: Provider<*>
    val photoRepositoryImplProvider: Provider<*>
    val outboxRepositoryImplProvider: Provider<*>
    val liveCanvasSessionAdapterProvider: Provider<*>
    val inMemorySocialUpdateBusProvider: Provider<*>
    val newNotePosterImplProvider: Provider<*>
    val revisionCompatibilityRepositoryImplProvider: Provider<*>
    val drawingCatalogRepositoryImplProvider: Provider<*>
    val partnerRepositoryImplProvider: Provider<*>
    val groupRepositoryImplProvider: Provider<*>
    val inMemoryNoteListFreshnessProvider: Provider<*>
    val friendRepositoryImplProvider: Provider<*>
    val guideProgressImplProvider: Provider<*>
    val termsRepositoryImplProvider: Provider<*>
    val healthRepositoryImplProvider: Provider<*>
    val localStorageRepositoryImplProvider: Provider<*>
    val attentionRepositoryImplProvider: Provider<*>
    val releaseRepositoryImplProvider: Provider<*>
    val noteGifExporterImplProvider: Provider<*>
    val usageSharingImplProvider: Provider<*>
    val noteNotificationsProvider: Provider<*>
    val workManagerNotePushSyncSchedulerProvider: Provider<*>
    val invitationNotificationsProvider: Provider<*>
    val groupNotificationsProvider: Provider<*>
    val partnerNotificationsProvider: Provider<*>
    val commentNotificationsProvider: Provider<*>
    /**
     * Last of the provider fields. Its key, 120, is the highest used, and across the 121 fields
     * the keys 0 through 120 each appear exactly once.
     */
    val workManagerGroupAccessRevokedSchedulerProvider: Provider<*>

    /**
     * Only wraps providers: nothing here calls get(), so construction does no real work and every
     * binding is built lazily on demand. The keys passed to SwitchingProvider do not follow the
     * assignment order. For example, provideFirebaseAuthProvider gets 8, then
     * provideAppEnvironmentProvider gets 10, verificationEmailSenderProvider 9 and
     * firebaseAccountsProvider 7.
     */
    init {
      // DoubleCheck.provider caches the first value produced by the wrapped SwitchingProvider and
      // guards that step with double-checked locking, so callers on any thread receive the same
      // instance.
      provideFirebaseAuthProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 8))
      provideAppEnvironmentProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 10))
      verificationEmailSenderProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 9))
      firebaseAccountsProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 7))
      provideAuthTokenProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 6))
      sessionStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 11))
      firebaseAuthInterceptorProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 5))
      provideOkHttpClientProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 4))
      provideJsonProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 12))
      provideRetrofitProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 3))
      provideControlPlaneApiProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 2))
      // The database binding has key 13. Wrapping it here builds nothing; the database object is
      // first made by whichever caller, such as a DAO accessor below, first calls get() on this
      // field.
      provideDatabaseProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 13))
      revisionRendererProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 16))
      provideMediaCacheDirectoryProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 18))
      mediaCacheProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 17))
      localStickerStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 19))
      provideWorkManagerProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 21))
      // Creates an empty placeholder and attaches the real provider, key 1, only after every field
      // down to draftPreviewRepositoryImplProvider is assigned. The field reference itself never
      // changes, so anything holding it sees the real provider once it is set.
      conversationRepositoryImplProvider = DelegateFactory<Any>()
      provideUnauthenticatedClientProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 26))
      mediaTransferProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 25))
      provideIoDispatcherProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 27))
      mediaRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 24))
      stickerRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 28))
      liveNotesStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 29))
      gpuCanvasStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 30))
      noteRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 23))
      localConversationRemovalProvider = DelegateFactory<Any>()
      invitationRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 31))
      deviceKeyStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 34))
      provideIdentityKeySourceProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 33))
      provideCredentialStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 37))
      accountSessionStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 38))
      storedLegacyCredentialsProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 36))
      provideLegacyCredentialsProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 35))
      provideAppPreferencesProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 40))
      savedColoursStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 41))
      homeLayoutStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 42))
      mutedConversationsStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 43))
      workManagerWidgetRefreshSchedulerProvider = DelegateFactory<Any>()
      savedToolsStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 44))
      localDataWiperProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 39))
      provideAccountProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 45))
      workManagerPushTokenSchedulerProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 47))
      provideFirebaseMessagingProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 48))
      firebasePushTokenResetProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 46))
      workManagerOutboxSchedulerProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 49))
      identityRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 32))
      widgetContentSourceImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 22))
      // Fills the placeholders in reverse order of creation: widget refresh scheduler, then local
      // conversation removal, then conversation repository. As a result, each setDelegate happens
      // after every field assigned since that placeholder was made. DelegateFactory.setDelegate
      // rejects a second delegate, so each placeholder may be set only once.
      DelegateFactory.setDelegate(workManagerWidgetRefreshSchedulerProvider,
          DoubleCheck.provider(SwitchingProvider<Any>(this, 20)))
      // Assigned between two setDelegate calls, so this field exists before
      // localConversationRemovalProvider and conversationRepositoryImplProvider receive their real
      // providers.
      draftPreviewRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 15))
      DelegateFactory.setDelegate(localConversationRemovalProvider,
          DoubleCheck.provider(SwitchingProvider<Any>(this, 14)))
      // The real provider is wrapped in DoubleCheck before being handed to the placeholder, so
      // callers going through the placeholder still share one cached instance.
      DelegateFactory.setDelegate(conversationRepositoryImplProvider,
          DoubleCheck.provider(SwitchingProvider<Any>(this, 1)))
      // From here on, fields are assigned after all three placeholders have been filled, so none
      // of the remaining wrappers is created while a placeholder is still empty. This field takes
      // key 0, the lowest used.
      groupAccessRevokedWorker_AssistedFactoryProvider = SingleCheck.provider(SwitchingProvider<Any>(this, 0))
      notePushSyncWorker_AssistedFactoryProvider = SingleCheck.provider(SwitchingProvider<Any>(this, 50))
      inMemoryNoteUpdateBusProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 53))
      roomCommentOutboxProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 54))
      replyReminderNotificationsProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 55))
      // Keys 53 to 55 are assigned before 52 here, just as 58 precedes 57 and 60 precedes 59
      // below. The assignment order, not the key, decides which field is set first.
      outboxSenderProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 52))
      outboxWorker_AssistedFactoryProvider = SingleCheck.provider(SwitchingProvider<Any>(this, 51))
      profileRefreshWorker_AssistedFactoryProvider = SingleCheck.provider(SwitchingProvider<Any>(this, 56))
      pushTokenRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 58))
      pushTokenWorker_AssistedFactoryProvider = SingleCheck.provider(SwitchingProvider<Any>(this, 57))
      stickerLibraryRepositoryProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 60))
      stickerLibraryWorker_AssistedFactoryProvider = SingleCheck.provider(SwitchingProvider<Any>(this, 59))
      provideUsageScopeProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 64))
      provideUsageRecorderProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 63))
      usageReporterProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 62))
      usageWorker_AssistedFactoryProvider = SingleCheck.provider(SwitchingProvider<Any>(this, 61))
      widgetRefreshWorker_AssistedFactoryProvider = SingleCheck.provider(SwitchingProvider<Any>(this, 65))
      workManagerProfileRefreshSchedulerProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 66))
      workManagerUsageSchedulerProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 68))
      usageGaugesProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 69))
      usageTrackerProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 67))
      stylusPreferencesStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 71))
      lifecycleProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 70))
      commentRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 72))
      revenueCatPurchasesProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 73))
      liveRoomSocketsProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 76))
      liveSignalingRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 75))
      keystorePeerSignerProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 77))
      inMemorySignalNudgeBusProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 78))
      androidNetworkChangesProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 79))
      liveInviteRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 80))
      inMemoryLiveInviteAnswerBusProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 81))
      processAppForegroundProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 82))
      liveNotesImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 83))
      // Key 74 is assigned only after keys 75 through 83, another place where the assignment order
      // departs from the key order.
      liveSessionControllerProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 74))
      provideLiveInviteInboxProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 85))
      liveInviteNotificationsProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 86))
      liveInviteCoordinatorProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 84))
      drawingIdeasRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 88))
      drawingUpdatesImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 87))
      feedbackPreferencesStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 90))
      androidFeedbackProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 89))
      adminRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 91))
      entitlementRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 92))
      drawingDraftRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 93))
      localPhotoStoreProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 95))
      photoRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 94))
      outboxRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 96))
      liveCanvasSessionAdapterProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 97))
      inMemorySocialUpdateBusProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 98))
      newNotePosterImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 99))
      revisionCompatibilityRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 100))
      drawingCatalogRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 101))
      partnerRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 102))
      groupRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 103))
      inMemoryNoteListFreshnessProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 104))
      friendRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 105))
      guideProgressImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 106))
      termsRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 107))
      healthRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 108))
      localStorageRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 109))
      attentionRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 110))
      releaseRepositoryImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 111))
      noteGifExporterImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 112))
      usageSharingImplProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 113))
      noteNotificationsProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 114))
      workManagerNotePushSyncSchedulerProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 115))
      invitationNotificationsProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 116))
      groupNotificationsProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 117))
      partnerNotificationsProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 118))
      commentNotificationsProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 119))
      // Final assignment. After it every val holds a provider, and construction ends with no
      // binding object yet built.
      workManagerGroupAccessRevokedSchedulerProvider = DoubleCheck.provider(SwitchingProvider<Any>(this, 120))
    }

    /**
     * Returns the conversation cache DAO. It is not stored in a field, so every call repeats the
     * lookup: it gets the database from its DoubleCheck provider, then asks the database for the
     * DAO.
     */
    fun conversationCacheDao(): ConversationCacheDao_Impl {
      // The field type gives no guarantee here, so if the provider ever yields something other
      // than NibiDatabase, this cast throws ClassCastException. The first get() anywhere builds
      // the database, and later calls reuse it.
      val database = provideDatabaseProvider.get() as NibiDatabase
      val impl = database.conversationCacheDao()
      // Throws NullPointerException if the database returns null. The check's return value is
      // ignored, and impl, the same reference, is returned directly.
      Preconditions.checkNotNullFromProvides(impl)
      return impl
    }

    /**
     * Follows the same lookup as conversationCacheDao and differs only in which DAO getter is
     * called on the shared database.
     */
    fun noteCacheDao(): NoteCacheDao_Impl {
      val database = provideDatabaseProvider.get() as NibiDatabase
      val impl = database.noteCacheDao()
      Preconditions.checkNotNullFromProvides(impl)
      return impl
    }

    /**
     * Any of these accessors may be the first to trigger building the database. That first, slower
     * build then runs on the calling thread of whichever accessor gets there first.
     */
    fun noteCommentDao(): NoteCommentDao_Impl {
      val database = provideDatabaseProvider.get() as NibiDatabase
      val impl = database.noteCommentDao()
      Preconditions.checkNotNullFromProvides(impl)
      return impl
    }

    /**
     * Repeats the database lookup, cast and null check on every call. A caller that needs the DAO
     * often pays the DoubleCheck read each time but never rebuilds the database.
     */
    fun pendingRevisionDao(): PendingRevisionDao_Impl {
      val database = provideDatabaseProvider.get() as NibiDatabase
      val impl = database.pendingRevisionDao()
      Preconditions.checkNotNullFromProvides(impl)
      return impl
    }

    /**
     * Like the other four accessors, this one returns the concrete _Impl type, so callers receive
     * RelationshipCacheDao_Impl directly rather than a more general type.
     */
    fun relationshipCacheDao(): RelationshipCacheDao_Impl {
      val database = provideDatabaseProvider.get() as NibiDatabase
      val impl = database.relationshipCacheDao()
      Preconditions.checkNotNullFromProvides(impl)
      return impl
    }
  }
}
