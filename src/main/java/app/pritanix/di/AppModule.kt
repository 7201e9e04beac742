/*
 * Supplies app-wide singletons built from the application context or platform getters. These are
 * the Firebase Auth and Messaging instances, WorkManager, the IO dispatcher under the name "io",
 * the preference and credential stores, the media cache folder and one live invite inbox. Classes
 * such as PushTokenRepositoryImpl receive these through their constructors rather than fetching
 * them.
 */
package app.pritanix.di

import android.content.Context
import androidx.work.WorkManager
import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.environment.AppEnvironmentId
import app.pritanix.core.environment.ServiceOrigins
import app.pritanix.data.identity.CredentialStore
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.revision.RevisionMarkPayloads
import app.pritanix.domain.live.LiveInviteInbox
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.io.File
import javax.inject.Named
import javax.inject.Singleton

/** The environment, Firebase, WorkManager, the IO dispatcher, the preference stores, the media cache folder and the live invite inbox. */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /** Cleartext HTTP is only allowed to the local environment, so a plain-HTTP backend setting selects it. */
    @Provides
    @Singleton
    fun provideAppEnvironment(): AppEnvironment = AppEnvironment(
        if (ServiceOrigins.service.startsWith("https://")) AppEnvironmentId.STAGING else AppEnvironmentId.LOCAL,
        null,
    )

    @Provides
    @Singleton
    fun provideFirebaseAuth(): FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * PushTokenRepositoryImpl reads its messaging token from this instance.
     */
    @Provides
    @Singleton
    fun provideFirebaseMessaging(): FirebaseMessaging = FirebaseMessaging.getInstance()

    @Provides
    @Singleton
    fun provideWorkManager(@ApplicationContext context: Context): WorkManager = WorkManager.getInstance(context)

    @Provides
    @Singleton
    @Named("io")
    fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO

    @Provides
    @Singleton
    fun provideAppPreferences(@ApplicationContext context: Context): AppPreferences = AppPreferences(context)

    @Provides
    @Singleton
    fun provideCredentialStore(@ApplicationContext context: Context): CredentialStore = CredentialStore(context)

    /**
     * Only the File path is built; the folder is not created here, so writers must make it first.
     */
    @Provides
    @Singleton
    fun provideMediaCacheDirectory(@ApplicationContext context: Context): File = File(context.cacheDir, "media")

    /**
     * Singleton scope keeps one inbox, so invites posted and read anywhere in the app meet in the
     * same instance.
     */
    @Provides
    @Singleton
    fun provideLiveInviteInbox(): LiveInviteInbox = LiveInviteInbox()

    /**
     * Unscoped, but it returns the same Kotlin object on every call anyway.
     */
    @Provides
    fun provideRevisionMarkPayloads(): RevisionMarkPayloads = RevisionMarkPayloads
}
