/*
 * Pairs a parent SwitchingProvider with a Byte classId and defines no methods.
 */
package app.pritanix

class DaggerNibiApplication_HiltComponents_SingletonC_SingletonCImpl_SwitchingProvider_1(
  val switchingProvider: DaggerNibiApplication_HiltComponents_SingletonC_SingletonCImpl_SwitchingProvider,
  val classId: Byte
)
