/*
 * Turns a byte selector into a GrantLength and passes it to confirm with a null second argument: 0
 * gives MONTH, 1 gives YEAR, and any other value gives FOREVER.
 */
package app.pritanix.settings

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

internal class AdminScreenLambda36(
  private val confirm: Function2<GrantLength, Nothing?, Any?>,
  private val `$classId`: Byte
) : Function0<Unit> {
  public override operator fun invoke() {
    when (`$classId`) {
      0.toByte() -> confirm(GrantLength.MONTH, null)
      1.toByte() -> confirm(GrantLength.YEAR, null)
      else -> confirm(GrantLength.FOREVER, null)
    }
  }
}
