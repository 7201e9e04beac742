/*
 * Replays an AdminChip call with the label, selected flag, modifier, click handler and default
 * mask it was built with. The stored changed flags get their lowest bit set first.
 */
package app.pritanix.settings

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

internal class AdminScreenLambda5(
  private val label: String,
  private val selected: Boolean,
  private val modifier: Modifier,
  private val onClick: Function0<Unit>,
  `$changed`: Int,
  `$default`: Int
) : Function2<Any?, Any?, Unit> {
  private val `$$changed`: Short

  private val `$default`: Byte

  /**
   * Only the low 16 bits of the changed flags and the low 8 bits of the default mask are kept.
   * invoke widens both back with toInt.
   */
  init {
    this.`$$changed` = `$changed`.toShort()
    this.`$default` = `$default`.toByte()
  }

  public override operator fun invoke(p1: Any?, p2: Any?) {
    p1 as GapComposer
    p2 as Int
    AdminChip(label = this@AdminScreenLambda5.label,
        selected = this@AdminScreenLambda5.selected, modifier = this@AdminScreenLambda5.modifier,
        onClick = this@AdminScreenLambda5.onClick, p1, updateChangedFlags(this@AdminScreenLambda5.`$$changed`.toInt()
        or 0b0001), this@AdminScreenLambda5.`$default`.toInt())
    return Unit
  }
}
