/*
 * Supplies the shared Json parser and an OkHttp client without interceptors.
 */
package app.pritanix.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import javax.inject.Singleton

/** JSON and the HTTP clients. */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Unknown response fields are skipped instead of failing decoding.
     */
    @Provides
    @Singleton
    fun provideJson(): Json = Json { ignoreUnknownKeys = true }

    /**
     * Without the qualifier, injection gets ApiModule's authenticated client.
     */
    @Provides
    @Singleton
    @UnauthenticatedClient
    fun provideUnauthenticatedClient(): OkHttpClient = OkHttpClient()
}
