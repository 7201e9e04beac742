/*
 * Re-runs the HistoryReplayCard composable with the replay and finish callback it captured, using
 * the composer it is invoked with.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater

private class HistoryReplayCardLambda0(
  private val `$replay`: HistoryReplay,
  private val `$onFinished`: () -> Unit,
) : (
  @ParameterName(name = "\$composer") GapComposer,
  @ParameterName(name = "\$changed") Int,
) -> Unit {
  public override operator fun invoke(
    @ParameterName(name = "\$composer") `$composer`: GapComposer,
    @ParameterName(name = "\$changed") `$changed`: Int,
  ) {
    // The incoming $changed is ignored; the flags are always built by
    // Updater.updateChangedFlags(1).
    CutAlign.`HistoryReplayCard`(`$replay`, `$onFinished`,
        `$composer`, Updater.updateChangedFlags(1))
  }
}
