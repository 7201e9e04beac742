/*
 * Packs many small composable calls into one two-argument function object, and the byte selector
 * picks which call runs. In the composable cases p1 is cast to the composer and p2 to the
 * changed-flags Int. The stored subject, argument and number are handed to the target in the order
 * that target expects. Number is usually merged into the flags with the lowest bit forced on. Case
 * 13 alone is not composable: it takes a String and a GridSpan and writes a preview list into a
 * state holder.
 */
package app.pritanix.settings

import android.content.Context

import androidx.compose.animation.core.TransitionInstance
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.grid.LazyGridItemProviderImpl
import androidx.compose.foundation.lazy.layout.LazyLayoutItemProvider
import androidx.compose.foundation.pager.PagerLazyLayoutItemProvider
import androidx.compose.foundation.text.InlineChildren
import androidx.compose.material3.DatePickerColors
import androidx.compose.material3.WeekDays
import androidx.compose.material3.internal.CalendarModelImpl
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.action.Action
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Row
import androidx.glance.layout.padding
import androidx.glance.unit.FixedColorProvider
import androidx.navigation.NavHostController

import app.pritanix.domain.conversation.Streak
import app.pritanix.domain.group.FreeSizeNotice
import app.pritanix.feature.canvas.FrameWheelLambda16
import app.pritanix.feature.conversations.FreeSizeNoticeCard
import app.pritanix.feature.conversations.GridSpan
import app.pritanix.feature.conversations.NewNoteChooserSlot
import app.pritanix.feature.conversations.SelectionHeader
import app.pritanix.feature.conversations.TileActions
import app.pritanix.feature.widget.MascotCard
import app.pritanix.feature.widget.Surface
import app.pritanix.navigation.NibiLinks

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

/**
 * Depending on the case, number is either a plain Int argument of the target or the caller's
 * changed flags. Subject and argument are untyped and cast per case, and the !! casts make a null
 * one throw NullPointerException.
 */
internal class AdminScreenLambda35(
    private val number: Int,
    private val subject: Any?,
    private val argument: Any?,
    private val `$classId`: Byte
) : Function2<Any?, Any?, Unit> {
  public override operator fun invoke(p1: Any?, p2: Any?) {
    when (`$classId`) {
      0.toByte() -> {
        p1 as GapComposer
        p2 as Int
        // Here number is a value argument, so the flags passed are only updateChangedFlags of the
        // lowest bit.
        Counter(number, (subject as String?)!!, (argument as Modifier?)!!, p1,
            updateChangedFlags(0b0001))
      }
      1.toByte() -> {
        p1 as GapComposer
        p2 as Int
        (subject as TransitionInstance?)!!.animateTo(argument, p1, updateChangedFlags(number or
            0b0001))
      }
      2.toByte() -> {
        p1 as GapComposer
        p2 as Int
        (subject as LazyListItemProviderImpl?)!!.Item(number, argument, p1,
            updateChangedFlags(0b0001))
      }
      3.toByte() -> {
        p1 as GapComposer
        p2 as Int
        (subject as LazyGridItemProviderImpl?)!!.Item(number, argument, p1,
            updateChangedFlags(0b0001))
      }
      4.toByte() -> {
        p1 as GapComposer
        p2 as Int
        // shouldExecute decides from whether the two low bits of p2 differ from 0b10 and from the
        // lowest bit. When it returns false, skipToGroupEnd skips the group; otherwise the item
        // runs with 0 as its own flags.
        if (p1.shouldExecute((p2 and 0b0011) != 0b00000010, p2 and 0b0001)) {
          (subject as LazyLayoutItemProvider?)!!.Item(number, argument, p1, 0)
        } else {
          p1.skipToGroupEnd()
        }
      }
      5.toByte() -> {
        p1 as GapComposer
        p2 as Int
        (subject as PagerLazyLayoutItemProvider?)!!.Item(number, argument, p1,
            updateChangedFlags(0b0001))
      }
      6.toByte() -> {
        p1 as GapComposer
        p2 as Int
        // The ranges attach String-keyed inline composables to spans of the AnnotatedString.
        InlineChildren((subject as AnnotatedString?)!!,
            (argument as List<AnnotatedString.Range<@Composable (String) -> Unit>>?)!!,
            p1, updateChangedFlags(number or 0b0001))
      }
      7.toByte() -> {
        p1 as GapComposer
        p2 as Int
        WeekDays((subject as DatePickerColors?)!!, (argument as CalendarModelImpl?)!!, p1,
            updateChangedFlags(number or 0b0001))
      }
      8.toByte() -> {
        p1 as GapComposer
        p2 as Int
        // Case 8 provides one value and case 9 an array of values, each around the content
        // function held in argument.
        CompositionLocalProvider((subject as ProvidedValue<*>?)!!, (argument as Function2<Any?,
            Any?, Any?>?)!!, p1, updateChangedFlags(number or 0b0001))
      }
      9.toByte() -> {
        p1 as GapComposer
        p2 as Int
        CompositionLocalProvider((subject as Array<out ProvidedValue<*>>?)!!, (argument
            as Function2<Any?, Any?, Any?>?)!!, p1, updateChangedFlags(number or 0b0001))
      }
      10.toByte() -> {
        p1 as GapComposer
        p2 as Int
        (subject as ComposableLambdaImpl?)!!.invoke((argument) as Any?, p1,
            updateChangedFlags(number) or 0b0001)
      }
      11.toByte() -> {
        p1 as GapComposer
        p2 as Int
        FreeSizeNoticeCard((subject as FreeSizeNotice?)!!, (argument as Function0<Unit>?)!!, p1,
            updateChangedFlags(number or 0b0001))
      }
      12.toByte() -> {
        p1 as GapComposer
        p2 as Int
        // Number is the first argument here, and the flags are a fixed constant that does not
        // depend on number.
        SelectionHeader(number, (subject as Function0<Unit>?)!!, (argument as Function0<Unit>?)
            !!, p1, updateChangedFlags(0x181))
      }
      13.toByte() -> {
        p1 as String
        p2 as GridSpan
        (argument as MutableState<Any?>).value = (subject as TileActions).previewResize(p1,
            p2.size, p2.column, p2.row, number) as List<*>
      }
      14.toByte() -> {
        p1 as GapComposer
        p2 as Int
        if (p1.shouldExecute((p2 and 0b0011) != 0b00000010, p2 and 0b0001)) {
          val context = subject as Context
          val streak = argument as Streak
          // The row is drawn on black at 45% alpha, rounded to 12dp, with more padding at the end
          // than at the start. Its content is a remembered lambda over number, context and streak.
          val background = FixedColorProvider(Color.Black.copy(alpha = 0.45f))
          Row(GlanceModifier.background(background).cornerRadius(12.dp)
              .padding(start = 4.dp, top = 2.dp, end = 8.dp, bottom = 2.dp),
              Alignment.CenterVertically,
              rememberComposableLambda(2648279, FrameWheelLambda16(number, context, streak), p1),
              p1, 3072)
        } else {
          p1.skipToGroupEnd()
        }
      }
      15.toByte() -> {
        p1 as GapComposer
        p2 as Int
        MascotCard(number, (subject as String?)!!, (argument as Action?)!!, p1,
            updateChangedFlags(0b0001))
      }
      16.toByte() -> {
        p1 as GapComposer
        p2 as Int
        Surface((subject as Action?)!!, (argument as ComposableLambdaImpl?)!!, p1,
            updateChangedFlags(number or 0b0001))
      }
      else -> {
        p1 as GapComposer
        p2 as Int
        // Every selector not matched above lands here, including 17 and any negative byte.
        NibiLinks.CentredNewNoteChooser((subject as NewNoteChooserSlot?)!!, (argument as NavHostController?)
            !!, p1, updateChangedFlags(number or 0b0001))
      }
    }
    return Unit
  }

  /**
   * Fixes the selector at 14, so this instance always takes the Glance row branch, with context as
   * subject and streak as argument.
   */
  public constructor(number: Int, context: Context, streak: Streak) :
      this(number, context, streak, 14.toByte())
}
