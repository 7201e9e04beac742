/*
 * Holds small helpers for closing resources, combining hashes, building strings, pairing layout
 * selectors with their info, and pairing compose group or update calls. Most of them are one or
 * two steps and keep no state of their own.
 */
package app.pritanix

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`Updater$$ExternalSyntheticLambda0`
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.internal.throwIllegalStateExceptionForNullCheck
import androidx.compose.ui.text.TextStyle
import androidx.glance.appwidget.BoxChildSelector
import androidx.glance.appwidget.ContainerInfo
import androidx.glance.appwidget.ContainerSelector
import androidx.glance.appwidget.LayoutInfo
import androidx.glance.appwidget.RowColumnChildSelector
import androidx.glance.session.`TimeSource$Companion$$ExternalSyntheticLambda0`
import androidx.room.util.TableInfo
import androidx.startup.StartupException
import dagger.internal.DoubleCheck
import dagger.internal.Provider
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import kotlin.io.ByteStreamsKt
import okio.`Buffer$$ExternalSyntheticBUOutline0`

object MainActivityHelpers {
  /**
   * The checks run in order and the first matching type wins; a null resource matches none of them
   * and reaches the final call.
   */
  public fun closeResource(resource: AutoCloseable?) {
    if (resource is AutoCloseable) {
      resource.close()
      return
    }
    if (resource is ExecutorService) {
      // The shared common pool is never shut down here.
      if (resource === ForkJoinPool.commonPool()) return
      var terminated: Boolean = resource.isTerminated()
      if (terminated) return
      resource.shutdown()
      var interrupted: Boolean = false
      // Waits in one-day slices until the executor terminates; the first interruption escalates to
      // shutdownNow, and later ones just continue waiting.
      while (!terminated) {
        try {
          terminated = resource.awaitTermination(1, TimeUnit.DAYS)
        } catch (_: InterruptedException) {
          if (!interrupted) {
            resource.shutdownNow()
            interrupted = true
          }
        }
      }
      // The interrupt is swallowed during the wait and restored on the thread once the executor
      // has terminated.
      if (interrupted) {
        Thread.currentThread().interrupt()
      }
      return
    }
    if (resource is TypedArray) {
      resource.recycle()
      return
    }
    if (resource is MediaMetadataRetriever) {
      resource.release()
      return
    }
    if (resource is MediaDrm) {
      resource.release()
      return
    }
    // No known way to release this resource
    `Buffer$$ExternalSyntheticBUOutline0`.`m$2`()
  }

  /**
   * Always throws, whatever the value.
   */
  public fun throwClassCastException(value: Any?) {
    throw ClassCastException()
  }

  /**
   * Example: seed 3, multiplier 31, text "a" (hash 97) gives (97 + 3) * 31 = 3100; Int overflow
   * wraps silently.
   */
  public fun combineStringHash(seed: Int, multiplier: Int, text: String): Int {
    return (text.hashCode() + seed) * multiplier
  }

  /**
   * Same scheme as combineStringHash, with the style's hash in place of the string's.
   */
  public fun combineStyleHash(style: TextStyle, seed: Int, multiplier: Int): Int {
    return (style.hashCode() + seed) * multiplier
  }

  public fun nullCheckFailure(message: String): StartupException {
    throwIllegalStateExceptionForNullCheck(message)
    // The exception is returned only if the check call above returns normally.
    return StartupException()
  }

  public fun cachedProvider(
      component: DaggerNibiApplication_HiltComponents_SingletonC.SingletonCImpl,
      id: Int,
  ): Provider<Any> {
    // DoubleCheck runs the switching provider for this id at most once and hands back the cached
    // instance after that.
    return DoubleCheck.provider(
        DaggerNibiApplication_HiltComponents_SingletonC.SingletonCImpl.SwitchingProvider<Any>(component, id, 0),
    )
  }

  public fun groupStringResource(
      composer: GapComposer,
      groupKey: Int,
      resId: Int,
      resourceComposer: GapComposer,
      isNode: Boolean,
  ): String {
    // The start and end calls must pair up so the composer's groups stay balanced around the
    // string lookup.
    composer.startReplaceGroup(groupKey)
    val text = ByteStreamsKt.stringResource(resId, resourceComposer)
    composer.end(isNode)
    return text
  }

  public fun joinInts(prefix: String, first: Int, second: Int, middle: String): String {
    // Example: ("w=", 3, 4, "x") gives "w=3x4"; the second number follows the middle text.
    return StringBuilder(prefix).append(first).append(middle).append(second).toString()
  }

  public fun joinTableInfos(prefix: String, first: TableInfo, middle: String, second: TableInfo): String {
    // Both tables are appended through their toString form.
    return StringBuilder(prefix).append(first).append(middle).append(second).toString()
  }

  /**
   * Appends to the caller's builder and returns all of its content, including any text that was
   * already there.
   */
  public fun appendAndBuild(builder: StringBuilder, first: String, second: String, third: String): String {
    builder.append(first)
    builder.append(second)
    builder.append(third)
    return builder.toString()
  }

  public fun startBuilderWithInt(
      number: Int,
      first: String,
      second: String,
      third: String,
      suffix: String,
  ): StringBuilder {
    // The number comes after the three strings: (7, "a", "b", "c", ";") gives "abc7;".
    return StringBuilder(first).append(second).append(third).append(number).append(suffix)
  }

  public fun putColumnAndNewSet(
      columns: LinkedHashMap<String, TableInfo.Column>,
      name: String,
      column: TableInfo.Column,
  ): LinkedHashSet<Any> {
    // Replaces any column already stored under the same name; the returned set is new, empty and
    // not linked to the map.
    columns.put(name, column)
    return LinkedHashSet()
  }

  public fun boxChildEntry(layoutId: Int, selector: BoxChildSelector): Pair<BoxChildSelector, LayoutInfo> {
    // Each entry pairs the selector with info built from the layout id alone.
    val info = LayoutInfo(layoutId)
    return Pair(selector, info)
  }

  public fun containerEntry(layoutId: Int, selector: ContainerSelector): Pair<ContainerSelector, ContainerInfo> {
    val info = ContainerInfo(layoutId)
    return Pair(selector, info)
  }

  public fun rowColumnChildEntry(
      layoutId: Int,
      selector: RowColumnChildSelector,
  ): Pair<RowColumnChildSelector, LayoutInfo> {
    val info = LayoutInfo(layoutId)
    return Pair(selector, info)
  }

  public fun createKeys(first: Int, second: Int, third: Int, fourth: Int, fifth: Int) {
    // Each Key is built and then dropped; nothing is stored or returned.
    Key(first)
    Key(second)
    Key(third)
    Key(fourth)
    Key(fifth)
  }

  public fun updateAndApply(
      value: Int,
      composer: GapComposer,
      applied: Int,
      block: `Updater$$ExternalSyntheticLambda0`,
  ) {
    // The remembered value is updated before the block is applied.
    composer.updateRememberedValue(value)
    composer.apply(applied, block)
  }

  public fun appendColor(color: Long, suffix: String, builder: StringBuilder) {
    // The Long's bits are read as the unsigned color value, and the Color's text form is written
    // before the suffix.
    builder.append(Color(color.toULong()).toString())
    builder.append(suffix)
  }

  public fun multiplyAdd(first: Float, second: Float, third: Float, addend: Float): Float {
    // Example: 2 * 3 * 4 + 1 = 25.
    return first * second * third + addend
  }

  public fun onNonNull(value: Any?) {
    // A null value returns without making the call.
    if (value == null) {
      return
    }
    `TimeSource$Companion$$ExternalSyntheticLambda0`.m()
  }

  public fun requireThreeNonNull(first: String?, second: String?, third: String?) {
    // Each !! throws NullPointerException at the first null, checked in argument order.
    first!!
    second!!
    third!!
  }

  public fun requireFourNonNull(first: String?, second: String?, third: String?, fourth: String?) {
    first!!
    second!!
    third!!
    fourth!!
  }

  public fun appendIntPair(builder: StringBuilder, first: Int, middle: String, second: Int, suffix: String) {
    // Appends in argument order: (3, "x", 4, "") adds "3x4".
    builder.append(first)
    builder.append(middle)
    builder.append(second)
    builder.append(suffix)
  }

  public fun appendStringsAndInt(
      builder: StringBuilder,
      first: String,
      second: String,
      number: Int,
      suffix: String,
  ) {
    // The two strings go first, then the number and the suffix.
    builder.append(first)
    builder.append(second)
    builder.append(number)
    builder.append(suffix)
  }

  public fun appendBooleanPair(
      builder: StringBuilder,
      first: Boolean,
      middle: String,
      second: Boolean,
      suffix: String,
  ) {
    // Booleans are written as "true" or "false".
    builder.append(first)
    builder.append(middle)
    builder.append(second)
    builder.append(suffix)
  }
}
