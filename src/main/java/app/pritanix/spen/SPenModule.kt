package app.pritanix.spen

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** The one [SPenLifecycle] of the process: the runtime-registered receiver and the injected users share it. */
@Module
@InstallIn(SingletonComponent::class)
object SPenModule {

    private val shared = SPenLifecycle()

    @Provides
    @Singleton
    fun lifecycle(): SPenLifecycle = shared
}
