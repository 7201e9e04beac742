/*
 * Renders one of five composable bodies chosen by classId. Each secondary constructor fixes the id
 * and packs its arguments into three untyped slots plus index and enabled. The slot order for an
 * id must match the casts in invoke, or those casts throw. Case 0 builds an analytics dashboard
 * card. It creates a column layout node, then emits a title, an optional subtitle, a flow row
 * filled by AdminAnalyticsTabLambda11, an optional stats flow row, and either a chart or an empty
 * message. Cases 1 to 4 cast their slots back and forward them, with enabled and index, to a
 * single composable.
 */
package app.pritanix.settings

import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.material3.DatePickerKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.glance.session.`TimeSource$Companion$$ExternalSyntheticLambda0`

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.QrCodeKtLambda0
import app.pritanix.domain.admin.Cohort
import app.pritanix.domain.admin.Dashboard
import app.pritanix.domain.admin.DashboardChart
import app.pritanix.domain.admin.DashboardSeries
import app.pritanix.domain.admin.DashboardSource
import app.pritanix.domain.admin.FunnelStep
import app.pritanix.domain.note.Note
import app.pritanix.feature.canvas.CutAlign
import app.pritanix.feature.canvas.CutShape
import app.pritanix.feature.canvas.FanPanelLayout
import app.pritanix.feature.canvas.StickerStudioKt
import app.pritanix.feature.conversations.NoteCardKt
import app.pritanix.staging.R

import kotlin.Pair
import kotlin.Unit
import kotlin.io.ByteStreamsKt

/** Composable lambdas sharing one class; [classId] selects which one runs. */
class AdminAnalyticsTabLambda6 private constructor(
  val classId: Byte,
  val arg0: Any?,
  val arg1: Any?,
  val arg2: Any?,
  val index: Int,
  val enabled: Boolean
) : Function2<Any?, Any?, Any?> {

  /**
   * Sets id 4, storing bitmap, list and note in the slots that the else branch of invoke reads
   * back.
   */
  constructor(bitmap: AndroidImageBitmap, list: List<*>, index: Int, enabled: Boolean, note: Note, changed: Int) : this(4, bitmap, list, note, index, enabled)

  /**
   * The composer arrives as Any? and the changed mask as an Int boxed in Any?. Every path returns
   * Unit except the unmatched-chart path in case 0, which returns null.
   */
  public override fun invoke(rawComposer: Any?, rawChanged: Any?): Any? {
    // Any id above 3 runs the else branch, which expects the slot types set by the id-4
    // constructor.
    when (classId.toInt()) {
      0 -> {
        // pair may be null. When it is present, its first and second are string resource ids, read
        // as Number, for the title and the subtitle.
        val pair = arg0 as Pair<*, *>?
        val format = arg1 as DashboardFormat
        val dashboard = arg2 as Dashboard
        val composer = rawComposer as GapComposer
        val changed = rawChanged as Int
        // The arguments come from the low bits of changed. For changed = 2 they are 0 and false,
        // and for changed = 3 they are 1 and true. When shouldExecute returns false, the else
        // branch skips to the group end.
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
          val companion = Modifier.Companion
          val modifier = OffsetKt.padding_3ABfNKs(companion, 16.0f)
          // Children are spaced 8 dp apart and aligned to the start edge.
          val policy = ColumnKt.columnMeasurePolicy(
            Arrangement.SpacedAligned(8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())),
            Alignment.Companion.Start,
            composer,
            6
          )
          // These values are captured before the node is started so the Updater calls below can
          // write them into it.
          val hashCode = composer.compositeKeyHashCode.hashCode()
          val localMap = composer.currentCompositionLocalScope()
          val materialized = ZIndexModifierKt.materializeModifier(composer, modifier)
          // A new LayoutNode is created only while inserting, and an existing node is reused
          // otherwise. The node stays open until composer.end(true) near the end of case 0, so
          // every branch in between must close each group it starts.
          composer.startReusableNode()
          if (composer.inserting) {
            composer.createNode(LayoutNode.Constructor)
          } else {
            composer.useNode()
          }
          Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
          Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
          Updater.set_impl(composer, hashCode, ComposeUiNode.Companion.SetCompositeKeyHash)
          Updater.reconcile_impl(composer)
          Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)

          // Each branch opens and closes its own replace group with a distinct key, so the slot
          // table stays consistent when pair switches between null and non-null.
          val resourceTitle: String?
          if (pair == null) {
            composer.startReplaceGroup(-751809855)
            composer.end(false)
            resourceTitle = null
          } else {
            composer.startReplaceGroup(-751809854)
            resourceTitle = ByteStreamsKt.stringResource((pair.first as Number).toInt(), composer)
            composer.end(false)
          }
          // Without a title resource the dashboard id is shown instead.
          val title = resourceTitle ?: format.tidy(dashboard.id)
          val localTypography = TypographyKt.LocalTypography
          val titleMedium = (composer.consume(localTypography) as Typography).titleMedium
          TextKt.Text_Nvy7gAk(title, null, NibiColors.TextPrimary, 0L, null, 0L, null, 0L, 0, false, 0, 0, titleMedium, composer, 0, 0, 131066)
          // The shared end call after this if/else closes whichever group was started. The else
          // branch opens an empty group so that end always has a match.
          if (pair != null) {
            composer.startReplaceGroup(-751587677)
            val subtitle = ByteStreamsKt.stringResource((pair.second as Number).toInt(), composer)
            val bodySmall = (composer.consume(localTypography) as Typography).bodySmall
            TextKt.Text_Nvy7gAk(subtitle, null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0, false, 0, 0, bodySmall, composer, 0, 0, 131066)
          } else {
            composer.startReplaceGroup(-760864830)
          }
          composer.end(false)

          // Items and rows in this flow row are both spaced 6 dp apart. Its content lambda
          // receives dashboard, index and enabled.
          OffsetKt.FlowRow(
            null,
            Arrangement.SpacedAligned(6.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())),
            Arrangement.SpacedAligned(6.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())),
            null,
            0,
            0,
            Expect_jvmKt.rememberComposableLambda(-784111493, AdminAnalyticsTabLambda11(dashboard, index, enabled), composer),
            composer,
            1573296,
            57
          )

          // A sharing dashboard on the first tab shows its own empty message instead of stats and chart.
          val showSharingEmpty = dashboard.source == DashboardSource.SHARING && index == 0
          // Example: a SHARING dashboard at index 0 skips this row even with non-empty stats,
          // while the same dashboard at index 1 shows it.
          if (!dashboard.stats.isEmpty() && !showSharingEmpty) {
            composer.startReplaceGroup(-750509745)
            val horizontalArrangement = Arrangement.SpacedAligned(16.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte()))
            val verticalArrangement = Arrangement.SpacedAligned(8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte()))
            // The 4.0f argument gives the stats row top padding. The stats content is built from
            // dashboard and format.
            OffsetKt.`padding_qDBjuR0$default`(companion, 0.0f, 4.0f, 0.0f, 0.0f, 13).let { statsModifier ->
              OffsetKt.FlowRow(
                statsModifier,
                horizontalArrangement,
                verticalArrangement,
                null,
                0,
                0,
                Expect_jvmKt.rememberComposableLambda(-522776215, QrCodeKtLambda0(dashboard, format, 10.toByte()), composer),
                composer,
                1573302,
                56
              )
            }
          } else {
            composer.startReplaceGroup(-760864830)
          }
          composer.end(false)

          // chart is read once into a local so that the when below can smart cast it to each
          // subtype.
          val chart = dashboard.chart
          // The sharing message takes priority even when a chart exists, and a null chart emits
          // only an empty group.
          if (showSharingEmpty) {
            composer.startReplaceGroup(-1271121677)
            AdminAnalyticsTabKt.Quiet(ByteStreamsKt.stringResource(R.string.admin_empty_sharing, composer), composer, 0)
            composer.end(false)
          } else if (chart == null) {
            composer.startReplaceGroup(-1271119004)
            composer.end(false)
          } else {
            // The chart is drawn only when it holds at least one non-zero value.
            val hasData = when (chart) {
              is DashboardChart.Line -> chart.series.any { series ->
                ((series as DashboardSeries).values as Iterable<*>).any { value ->
                  val number = value as Double?
                  number != null && number != 0.0
                }
              }
              is DashboardChart.Bars -> !chart.labels.isEmpty() && chart.series.any { series ->
                ((series as DashboardSeries).values as Iterable<*>).any { value ->
                  val number = value as Double?
                  number != null && number != 0.0
                }
              }
              is DashboardChart.Heatmap -> (chart.values as Iterable<*>).any { row ->
                (row as Iterable<*>).any { value -> (value as Number).toDouble() != 0.0 }
              }
              is DashboardChart.Cohorts -> chart.rows.any { row -> (row as Cohort).size != 0 }
              is DashboardChart.Funnel -> chart.steps.any { step -> (step as FunnelStep).value != 0.0 }
              is DashboardChart.Colours -> (chart.values as Iterable<*>).any { value -> (value as Number).toDouble() != 0.0 }
              else -> {
                // A chart of any other type calls this helper and leaves invoke at once, returning
                // null.
                `TimeSource$Companion$$ExternalSyntheticLambda0`.`m$1`()
                return null
              }
            }
            // Example: a Funnel whose steps are all 0.0 shows the admin_empty message instead of
            // the chart.
            if (hasData) {
              composer.startReplaceGroup(-1271115512)
              AdminAnalyticsTabKt.Chart(chart, format, dashboard.currency, composer, 0)
              composer.end(false)
            } else {
              composer.startReplaceGroup(-1271117685)
              AdminAnalyticsTabKt.Quiet(ByteStreamsKt.stringResource(R.string.admin_empty, composer), composer, 0)
              composer.end(false)
            }
          }
          // Closes the column node started by startReusableNode.
          composer.end(true)
        } else {
          composer.skipToGroupEnd()
        }
      }
      // In cases 1 to 3, index serves as the changed mask, with bit 0 forced on before
      // updateChangedFlags. For example, index 4 becomes 5.
      1 -> {
        val function = arg0 as Function0<*>
        val modifier = arg1 as Modifier
        val impl = arg2 as ComposableLambdaImpl
        val composer = rawComposer as GapComposer
        // enabled is passed second, between the callback and the modifier.
        DatePickerKt.YearPickerMenuButton(function, enabled, modifier, impl, composer, Updater.updateChangedFlags(index or 1))
      }
      2 -> {
        val action = arg0 as Function0<*>
        val secondAction = arg1 as Function0<*>
        val handler = arg2 as Function1<*, *>
        val composer = rawComposer as GapComposer
        // enabled comes first here, followed by the two Function0 actions and then the Function1
        // handler.
        CutAlign.UndoButton(enabled, action, secondAction, handler, composer, Updater.updateChangedFlags(index or 1))
      }
      3 -> {
        val layout = arg0 as FanPanelLayout
        val shape = arg1 as CutShape
        val function = arg2 as Function1<*, *>
        val composer = rawComposer as GapComposer
        // The layout, shape and function are the slot values stored by the id-3 constructor.
        StickerStudioKt.ShapeBubbles(layout, shape, function, enabled, composer, Updater.updateChangedFlags(index or 1))
      }
      else -> {
        val bitmap = arg0 as AndroidImageBitmap
        val list = arg1 as List<*>
        val note = arg2 as Note
        val composer = rawComposer as GapComposer
        // Unlike cases 1 to 3, index is an ordinary argument here, and the changed mask is always
        // updateChangedFlags(1).
        NoteCardKt.CardPicture(bitmap, list, index, enabled, note, composer, Updater.updateChangedFlags(1))
      }
    }
    return Unit
  }

  /**
   * Sets id 3. layout, shape and function fill arg0 to arg2 in the order case 3 casts them.
   */
  constructor(layout: FanPanelLayout, shape: CutShape, function: Function1<*, *>, enabled: Boolean, index: Int) : this(3, layout, shape, function, index, enabled)

  /**
   * Sets id 0. A null pair makes case 0 fall back to the dashboard id for the title and omit the
   * subtitle.
   */
  constructor(pair: Pair<Int, Int>?, format: DashboardFormat, dashboard: Dashboard, index: Int, enabled: Boolean) : this(0, pair, format, dashboard, index, enabled)

  /**
   * Sets id 1, with modifier in arg1 and impl in arg2, matching the casts in case 1.
   */
  constructor(function: Function0<*>, enabled: Boolean, modifier: Modifier, impl: ComposableLambdaImpl, index: Int) : this(1, function, modifier, impl, index, enabled)

  /**
   * Sets id 2, with action, secondAction and handler in arg0 to arg2 for case 2.
   */
  constructor(enabled: Boolean, action: Function0<*>, secondAction: Function0<*>, handler: Function1<*, *>, index: Int) : this(2, action, secondAction, handler, index, enabled)
}
