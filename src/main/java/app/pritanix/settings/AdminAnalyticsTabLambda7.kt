/*
 * Dispatches to one of five composables by classId. Each case casts arg0 and arg3 back to the
 * types its constructor stored and passes enabled along. In cases 1 to 4, index or 1 goes through
 * updateChangedFlags to form the changed mask. Case 0 instead passes index as an ordinary argument
 * to DashboardCard.
 */
package app.pritanix.settings

import androidx.compose.foundation.text.selection.SimpleLayoutKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.RulerKt
import androidx.compose.ui.text.style.ResolvedTextDirection

import app.pritanix.domain.admin.Dashboard
import app.pritanix.feature.canvas.CanvasUiState
import app.pritanix.feature.canvas.CanvasViewModel
import app.pritanix.feature.canvas.CutAlign
import app.pritanix.feature.canvas.MaskEdge

import kotlin.Unit

/** Composable lambdas sharing one class; [classId] selects which one runs. */
class AdminAnalyticsTabLambda7(val classId: Byte, val index: Int, val arg0: Any?, val arg3: Any?, val enabled: Boolean) : Function2<Any?, Any?, Any?> {

  /**
   * Sets id 2. Any non-zero flag becomes enabled = true, so case 2 turns flag 4 into 1 before
   * calling SubcomposeLayout.
   */
  constructor(modifier: Modifier, function: Function2<*, *, *>, index: Int, flag: Int) : this(2, index, modifier, function, flag != 0)

  public override fun invoke(rawComposer: Any?, rawChanged: Any?): Any? {
    // Any id above 3 reaches the else branch, which expects a Function1 in arg0 and a Modifier in
    // arg3.
    when (classId.toInt()) {
      0 -> {
        val dashboard = arg0 as Dashboard
        val format = arg3 as DashboardFormat
        val composer = rawComposer as GapComposer
        // index and enabled reach DashboardCard as plain arguments, with a fixed changed mask of
        // updateChangedFlags(1).
        AdminAnalyticsTabKt.DashboardCard(dashboard, index, enabled, format, composer, Updater.updateChangedFlags(1))
      }
      1 -> {
        val direction = arg0 as ResolvedTextDirection
        val manager = arg3 as TextFieldSelectionManager
        val composer = rawComposer as GapComposer
        SimpleLayoutKt.TextFieldSelectionHandle(enabled, direction, manager, composer, Updater.updateChangedFlags(index or 1))
      }
      2 -> {
        val modifier = arg0 as Modifier
        val function = arg3 as Function2<*, *, *>
        val composer = rawComposer as GapComposer
        val i: Int = if (enabled) 1 else 0
        RulerKt.SubcomposeLayout(modifier, function, composer, Updater.updateChangedFlags(index or 1), i)
      }
      3 -> {
        val state = arg0 as CanvasUiState
        val model = arg3 as CanvasViewModel
        val composer = rawComposer as GapComposer
        CutAlign.CanvasStatus(
          state,
          model,
          enabled,
          composer,
          Updater.updateChangedFlags(index or 1)
        )
      }
      else -> {
        val function = arg0 as Function1<*, *>
        val modifier = arg3 as Modifier
        val composer = rawComposer as GapComposer
        MaskEdge.NewNoteOptionsCard(
          function,
          modifier,
          enabled,
          composer,
          Updater.updateChangedFlags(index or 1)
        )
      }
    }
    return Unit
  }

  /**
   * Sets id 0. The changed argument is not kept, because case 0 builds its own mask.
   */
  constructor(dashboard: Dashboard, index: Int, enabled: Boolean, format: DashboardFormat, changed: Int) : this(0, index, dashboard, format, enabled)

  /**
   * Sets id 1, with direction in arg0 and manager in arg3, matching case 1.
   */
  constructor(enabled: Boolean, direction: ResolvedTextDirection, manager: TextFieldSelectionManager, index: Int) : this(1, index, direction, manager, enabled)
}
