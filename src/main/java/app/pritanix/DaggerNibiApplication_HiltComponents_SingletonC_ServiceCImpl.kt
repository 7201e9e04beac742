/*
 * Service-level component: it holds only the singleton parent and implements
 * NibiMessagingService's injector interface.
 */
package app.pritanix

import app.pritanix.data.push.NibiMessagingService_GeneratedInjector

import dagger.hilt.internal.GeneratedComponent

class DaggerNibiApplication_HiltComponents_SingletonC_ServiceCImpl(
  val singletonCImpl: DaggerNibiApplication_HiltComponents_SingletonC_SingletonCImpl
) : NibiMessagingService_GeneratedInjector,
    GeneratedComponent
