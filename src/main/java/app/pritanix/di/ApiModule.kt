/*
 * Builds the chain the authenticated API uses: an OkHttp client with the Firebase auth
 * interceptor, then a Retrofit instance on the service origin that converts JSON with the shared
 * Json, then the ControlPlaneApi proxy created from it. Each is a singleton, so all API calls
 * share one client.
 */
package app.pritanix.di

import app.pritanix.core.environment.ServiceOrigins
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.FirebaseAuthInterceptor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import javax.inject.Singleton

/** The control-plane API: Retrofit with the kotlinx converter over the client that carries the ID token. */
@Module
@InstallIn(SingletonComponent::class)
object ApiModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(authInterceptor: FirebaseAuthInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(authInterceptor).build()

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so ServiceOrigins.service
     * must end in one.
     */
    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient, json: Json): Retrofit = Retrofit.Builder()
        .baseUrl(ServiceOrigins.service)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    @Provides
    @Singleton
    fun provideControlPlaneApi(retrofit: Retrofit): ControlPlaneApi = retrofit.create(ControlPlaneApi::class.java)
}
