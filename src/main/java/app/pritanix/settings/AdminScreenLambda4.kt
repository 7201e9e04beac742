/*
 * Runs one of two admin tabs as a composable body: selector 0 shows PeopleTab and any other value
 * shows OverviewTab. Both receive the stored state and model, plus the stored changed flags with
 * the lowest bit set.
 */
package app.pritanix.settings

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags

import kotlin.jvm.functions.Function2

internal class AdminScreenLambda4(
  private val `$state`: AdminUiState,
  private val `$model`: AdminViewModel,
  private val `$$changed`: Int,
  private val `$classId`: Byte
) : Function2<Any?, Any?, Unit> {
  public override operator fun invoke(p1: Any?, p2: Any?) {
    p1 as GapComposer
    p2 as Int
    when (`$classId`) {
      0.toByte() -> PeopleTab(`$state`, `$model`,
          p1, updateChangedFlags(`$$changed` or 0b0001))
      else -> OverviewTab(`$state`, `$model`, p1, updateChangedFlags(`$$changed` or 0b0001))
    }
    return Unit
  }
}
