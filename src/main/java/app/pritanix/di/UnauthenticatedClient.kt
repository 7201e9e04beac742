package app.pritanix.di

import javax.inject.Qualifier

/** The OkHttp client without the ID-token interceptor, for signed upload and download URLs. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class UnauthenticatedClient
