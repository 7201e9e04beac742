/*
 * Each gesture finds the slider row whose arc passes closest to the touch and drags that row's
 * value along the arc. Only rows whose alpha is above 0.5 are candidates, and a split arc is a
 * candidate only when the touch is on its own half. Each x position is mirrored and mapped to a
 * value. That value goes to the shared `dragging` state on every move and to `setSliderNow` at
 * most once per 33 ms. The lambdas in `enabledNow` and `setSliderNow` are read at each use, so
 * replacing them takes effect mid-gesture.
 */
package app.pritanix.feature.canvas

import android.os.SystemClock
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.LinkedHashMap

/**
 * Drag handling for the fan's slider rows: a press close enough to a visible slider arc
 * grabs the nearest enabled row and drags its value along the arc until the pointer is
 * released or lost.
 */
internal class RadialFanSliderHandler(
    private val scope: CoroutineScope,
    private val rowAlpha: LinkedHashMap<FanRow, Animatable<Float, AnimationVector1D>>,
    private val geometry: ArcGeometry,
    private val rowApex: LinkedHashMap<FanRow, Animatable<Float, AnimationVector1D>>,
    private val density: Density,
    private val enabledNow: MutableState<(FanRow) -> Boolean>,
    private val sliderStart: Float,
    private val sliderEnd: Float,
    private val dragging: MutableState<Pair<FanRow, Float>?>,
    private val setSliderNow: MutableState<(FanRow, Float) -> Unit>,
) : PointerInputEventHandler {

  override suspend fun PointerInputScope.invoke() {
    awaitEachGesture {
      // Passing `requireUnconsumed = false` lets a press that another handler already consumed
      // still start a drag.
      val down = awaitFirstDown(requireUnconsumed = false)
      val anchorX = down.position.x
      val anchorY = down.position.y

      val h = size.height.toFloat()
      val shown = FanRow.entries
        .filter { it.isSlider && rowAlpha.getValue(it).value > 0.5f }
        .filter {
          // Split arcs only react on their own half of the screen.
          when (CutAlign.arcPart(it) { other -> rowAlpha.getValue(other).value > 0.5f }) {
            ArcPart.LEFT -> anchorX < size.width / 2f
            ArcPart.RIGHT -> anchorX >= size.width / 2f
            else -> true
          }
        }
      val (nearest, nearestT) = shown.map {
        // The apex is a height in dp above the bottom edge. For example, height 1000 px, apex 100
        // dp and density 2 give tipY 800.
        val tipY = h - rowApex.getValue(it).value.dp.toPx()
        // The distance is the vertical gap between the touch and the arc's y at the touch's x. If
        // no row is shown, `minByOrNull` returns null and the gesture ends.
        it to kotlin.math.abs(anchorY - geometry.y(tipY, anchorX))
      }.minByOrNull { it.second } ?: return@awaitEachGesture
      val armed = nearest == FanRow.OPACITY || nearest == FanRow.BOX_OPACITY
      val open = sliderStart
      val close = sliderEnd
      // A touch farther than 21 dp from the nearest arc, or a disabled nearest row, ends the
      // gesture with the down left unconsumed.
      if (nearestT > with(density) { 21.dp.toPx() } || !enabledNow.value(nearest)) {
        return@awaitEachGesture
      }
      // Only the two opacity rows pass a nonzero snap to `valueFor`.
      val snap = if (armed) 0.03f else 0f
      val span = sliderSpan(open, close, rowAlpha, this@RadialFanSliderHandler.density, nearest)
      val part = CutAlign.arcPart(nearest) { other -> rowAlpha.getValue(other).value > 0.5f }
      // One-element arrays give the local `apply` function state that persists across calls within
      // the gesture.
      val frame = LongArray(1)
      val latestMirrored = arrayOfNulls<Float>(1)

      // At most one live update per 33 ms; the latest skipped value is flushed on release.
      fun apply(x: Float) {
        val mirrored = CutAlign.mirror(part, x, span)
        val position = ArcGeometry.valueFor(mirrored, snap, span.start, span.endInclusive)
        dragging.value = nearest to position
        val now = SystemClock.uptimeMillis()
        // With calls at 100, 120 and 140 ms after a send at 100, the 120 value is only stored. The
        // 140 value is sent and clears the stored one.
        if (now - frame[0] < 33L) {
          latestMirrored[0] = position
          return
        }
        frame[0] = now
        latestMirrored[0] = null
        setSliderNow.value(nearest, position)
      }
      try {
        apply(anchorX)
        down.consume()

        while (true) {
          val event = awaitPointerEvent(PointerEventPass.Main)
          // If the tracked pointer is absent from an event, the loop ends the same way as on
          // release.
          val change = event.changes.find { it.id == down.id } ?: break
          val released = change.changedToUp()
          change.consume()
          if (released) break
          val x = change.position.x
          apply(x)
        }
      } finally {
        // This also runs when the gesture coroutine is cancelled, so a throttled last value still
        // reaches `setSliderNow`.
        val committedMirrored = latestMirrored[0]
        if (committedMirrored != null) {
          setSliderNow.value(nearest, committedMirrored)
        }
        val held = dragging.value
        // The pair is cleared later, and only if it is unchanged, so a newer drag's value is not
        // wiped.
        scope.launch {
          if (dragging.value == held) {
            dragging.value = null
          }
        }
      }
    }
  }
}

// Value range of a slider row between the fan's start and end.
private val sliderSpan: (Float, Float, Map<FanRow, Animatable<Float, AnimationVector1D>>, Density, FanRow) -> ClosedFloatingPointRange<Float> =
    { open, close, alphas, density, row -> radialFanSpan(open, close, alphas.mapValues { it.value.value }, density, row) }
