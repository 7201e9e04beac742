/*
 * Re-runs the IdleTutorialsHint composable with the captured last-touch array and allowed flag.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

private class IdleTutorialsHintLambda1(
  private val `$lastTouch`: LongArray,
  private val `$allowed`: Boolean,
) : Function2<@ParameterName(name = "\$composer") GapComposer, @ParameterName(name = "\$changed") Int, Unit> {
  public override operator fun invoke(@ParameterName(name = "\$composer") `$composer`: GapComposer,
      @ParameterName(name = "\$changed") `$changed`: Int) {
    // The same LongArray instance is passed, not a copy. The incoming $changed is ignored in
    // favour of updateChangedFlags(1).
    MaskEdge.`IdleTutorialsHint`(`$lastTouch`, `$allowed`,
        `$composer`, Updater.updateChangedFlags(1))
  }
}
