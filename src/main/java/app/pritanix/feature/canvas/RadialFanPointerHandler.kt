/*
 * Turns a horizontal drag on the fan overlay into rotation of a palette row, the font wheel or the
 * tool wheel. Each gesture's first down point is tested against visible palette rows first, then
 * the fonts arc and the tools arc. A palette hit is passed to turnPalette, while the two wheels
 * are driven here. Each drag delta snaps the chosen Animatable by dx divided by the item pitch,
 * and the passed callback fires whenever the settled index changes. On release the wheel animates
 * to the nearest whole index and commits that item, with callbacks read from State at call time.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.dp
import app.pritanix.domain.billing.ArtistGates
import app.pritanix.domain.drawing.TextFont
import kotlin.enums.EnumEntries
import kotlin.math.abs
import kotlin.math.round
import kotlin.math.sqrt
import kotlinx.coroutines.launch

/**
 * Routes a fan gesture to a palette row, the font wheel or the tool wheel.
 * Only ONE arc owns a touch at a time.
 */
internal class RadialFanPointerHandler(
  private val paletteTurn: Animatable<Float, *>,
  private val coroutineScope: kotlinx.coroutines.CoroutineScope,
  private val density: androidx.compose.ui.unit.Density,
  private val fontWheel: Animatable<Float, *>,
  private val wheel: Animatable<Float, *>,
  private val fonts: EnumEntries<TextFont>,
  private val rowAlpha: Map<FanRow, Animatable<Float, *>>,
  private val rowApex: Map<FanRow, Animatable<Float, *>>,
  private val shownPalette: androidx.compose.runtime.State<ShownPalette>,
  private val stepPalette: androidx.compose.runtime.MutableState<Int>,
  private val shownItems: androidx.compose.runtime.State<List<WheelItem>>,
  private val passed: androidx.compose.runtime.State<() -> Unit>,
  private val artistNow: androidx.compose.runtime.State<Boolean>,
  private val fontNow: androidx.compose.runtime.State<TextFont?>,
  private val turningFonts: androidx.compose.runtime.MutableState<Boolean>,
  private val pickFont: androidx.compose.runtime.State<(TextFont) -> Unit>,
  private val pickTool: androidx.compose.runtime.State<(app.pritanix.domain.drawing.Tool) -> Unit>,
  private val pickPreset: androidx.compose.runtime.State<(app.pritanix.domain.brush.BrushPreset) -> Unit>,
  private val pickWrite: androidx.compose.runtime.State<() -> Unit>,
  private val pickImage: androidx.compose.runtime.State<() -> Unit>,
  private val pickSticker: androidx.compose.runtime.State<() -> Unit>,
  private val pickShape: androidx.compose.runtime.State<() -> Unit>,
  private val inHand: androidx.compose.runtime.State<WheelItem?>,
  private val pickArtist: androidx.compose.runtime.State<() -> Unit>,
) : androidx.compose.ui.input.pointer.PointerInputEventHandler {
  override suspend fun PointerInputScope.invoke() {
    // reach is the distance on either side of an arc line that still counts as a hit, and step is
    // the drag distance in pixels for one tool item.
    val reach = 40.dp.toPx()
    val step = 64.dp.toPx()
    awaitEachGesture {
      // The Initial pass with requireUnconsumed = false lets this handler see the down before
      // child handlers do, even when it is already consumed.
      val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)

      // Size is read on every gesture, so a layout change applies to the next touch.
      val hPx = size.height.toFloat()
      val wPx = size.width.toFloat()
      val radius = wPx * 1.3f
      val centerX = wPx / 2f
      val geo = ArcGeometry(wPx)
      // A row is hit when its alpha is above 0.5 and the touch lies below its ArcGeometry line,
      // whose apex sits rowApex dp above the bottom edge.
      val rows = { row: FanRow ->
        rowAlpha.getValue(row).value > 0.5f &&
          down.position.y > geo.y(hPx - rowApex.getValue(row).value.dp.toPx(), down.position.x)
      }

      // The first matching palette row in FanRow.entries order claims the gesture, even with one
      // palette, where nothing turns.
      FanRow.entries.firstOrNull { it.isPalette && rows(it) }?.let { row ->
        val shown = shownPalette.value
        // With fewer than two palettes there is nothing to step through.
        if (shown.palettes.size > 1) {
          val seen = this@RadialFanPointerHandler.density.density
          // The step index wraps with mod, so -1 with 3 palettes becomes 2.
          turnPalette(
            down,
            paletteTurn,
            coroutineScope,
            paletteRowWidth(size.width, seen),
          ) { stepPalette.value = it.mod(shown.palettes.size) }
        }
        return@awaitEachGesture
      }

      // Unlike a palette row, the fonts arc is a band within reach on both sides of its line.
      val onFonts = rowAlpha.getValue(FanRow.FONTS).value > 0.5f &&
        abs(down.position.y - geo.y(hPx - rowApex.getValue(FanRow.FONTS).value.dp.toPx(), down.position.x)) < reach

      // Tools arc: a circle of `radius` whose top sits at toolsApex, continued straight past its sides.
      val toolsApex = hPx - 54.dp.toPx()
      val fromCenter = abs(down.position.x - centerX)
      // With wPx 1000 the radius is 1300, and a touch 500 px from the centre gives sqrt(1690000 -
      // 250000) = 1200, so the arc lies 100 px below toolsApex.
      val toolsArcY = if (fromCenter >= radius) {
        fromCenter - radius + (toolsApex + radius)
      } else {
        toolsApex + radius - sqrt(radius * radius - fromCenter * fromCenter)
      }
      val onTools = abs(down.position.y - toolsArcY) < reach
      if (!onFonts && !onTools) return@awaitEachGesture

      // When both arcs are hit, the fonts arc wins.
      val turn = if (onFonts) fontWheel else wheel
      val itemPitch = if (onFonts) fontPitch(size.width, this) else step
      val listSize = if (onFonts) fonts.size else shownItems.value.size
      var accumulated = 0f
      var turning = false
      // detent starts at the current settled index, so the first tick fires only after the wheel
      // crosses into another index.
      var detent = CutAlign.settledTool(listSize, turn.value)

      try {
        while (true) {
          // The loop ends when this gesture's pointer is missing from the event.
          val change = awaitPointerEvent(PointerEventPass.Initial).changes.firstOrNull { it.id == down.id } ?: break
          if (change.changedToUp()) {
            // The up is consumed only after a turn, so a plain tap still reaches the children.
            if (turning) change.consume()
            break
          }
          val dx = change.positionChange().x
          accumulated += dx
          // The signed sum lets small back-and-forth jitter cancel out before touchSlop is passed.
          if (!turning && abs(accumulated) > viewConfiguration.touchSlop) turning = true
          if (turning) {
            change.consume()

            // A rightward drag of one pitch lowers the wheel by 1.0, e.g. 64 dp on the tools
            // wheel.
            val target = turn.value - dx / itemPitch
            // snapTo is launched on the outer scope because the restricted pointer scope cannot
            // call other suspend functions.
            coroutineScope.launch { turn.snapTo(target) }
            val settledIndex = CutAlign.settledTool(listSize, target)
            if (settledIndex != detent) {
              detent = settledIndex
              // passed fires on every index crossing, on both wheels.
              passed.value()
              val item = fonts.getOrNull(detent)
              // A font is previewed live only for an artist, a free font or the current font.
              if (onFonts && item != null && (
                  artistNow.value || item in ArtistGates.FREE_FONTS || item == fontNow.value
                  )
              ) {
                turningFonts.value = true
                pickFont.value(item)
              }
            }
          }
        }
      } finally {
        // Runs even when the gesture is cancelled, so turningFonts never stays true.
        turningFonts.value = false
      }
      if (!turning) return@awaitEachGesture

      // Settles to the nearest whole index, e.g. 2.6 becomes 3.
      coroutineScope.launch { turn.animateTo(round(turn.value)) }
      if (onFonts) {
        // Commits the font the wheel settled on, when that font is open to the user.
        val font = fonts[CutAlign.settledTool(fonts.size, turn.value)]
        if (artistNow.value || font in ArtistGates.FREE_FONTS || font == fontNow.value) {
          pickFont.value(font)
        }
        return@awaitEachGesture
      }

      // The tool-wheel item the wheel settled on runs its action.
      val item = shownItems.value[CutAlign.settledTool(shownItems.value.size, turn.value)]
      when (item) {
        is WheelItem.Brush -> pickTool.value(item.tool)
        is WheelItem.Preset -> pickPreset.value(item.preset)
        WheelItem.Write -> pickWrite.value()
        WheelItem.Image -> pickImage.value()
        WheelItem.Sticker -> pickSticker.value()
        WheelItem.Shape -> pickShape.value()
        // The wheel turns back to the item in hand when shownItems contains it; indexOf returns -1
        // otherwise and the wheel is left as it is.
        WheelItem.Artist -> {
          coroutineScope.launch {
            val held = shownItems.value.indexOf(inHand.value)
            if (held >= 0) turn.animateTo(held.toFloat())
          }
          pickArtist.value()
        }
      }
    }
  }
}
