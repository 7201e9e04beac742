/*
 * Emits FailedLine for the model as a lazy-list item body. Both selectors behave the same: each
 * runs FailedLine with flags 8 when the composer allows it, and skips the group otherwise.
 */
package app.pritanix.settings

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.GapComposer

import kotlin.jvm.functions.Function3

internal class AdminScreenLambda9(
  private val model: AdminViewModel,
  private val `$classId`: Byte
) : Function3<Any?, Any?, Any?, Unit> {
  public override operator fun invoke(
    p1: Any?,
    p2: Any?,
    p3: Any?
  ) {
    when (`$classId`) {
      0.toByte() -> {
        p1 as LazyItemScopeImpl
        p2 as GapComposer
        p3 as Int
        // Same skip test as the other item bodies: the bits under 0x11 are checked against 16
        // together with the lowest bit.
        if (p2.shouldExecute((p3 and 0x11) != 16, p3 and 0b0001)) {
          FailedLine(model, p2, 8)
        } else {
          p2.skipToGroupEnd()
        }
      }
      else -> {
        p1 as LazyItemScopeImpl
        p2 as GapComposer
        p3 as Int
        if (p2.shouldExecute((p3 and 0x11) != 16, p3 and 0b0001)) {
          FailedLine(model, p2, 8)
        } else {
          p2.skipToGroupEnd()
        }
      }
    }
    return Unit
  }
}
