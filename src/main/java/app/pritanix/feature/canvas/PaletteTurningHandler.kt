package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs
import kotlin.math.roundToInt

// Turns the palette row when a gesture starts close to the fan's arc. Each gesture reads the
// shown palettes and the on switch afresh, then hands the drag over to turnPalette.
internal class PaletteTurningHandler(
    private val layout: FanPanelLayout,
    private val apex: Float,
    private val turn: Animatable<Float, AnimationVector1D>,
    private val scope: CoroutineScope,
    private val density: Density,
    private val shownState: MutableState<ShownPalette>,
    private val onState: MutableState<Boolean>,
    private val stepState: MutableState<(Int) -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // The Initial pass with requireUnconsumed false sees the press before child handlers,
            // even if one has already consumed it.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            val shown = shownState.value
            // Fewer than two palettes leave nothing to turn between.
            if (!onState.value || shown.palettes.size < 2) return@awaitEachGesture
            val image = layout.geometry
            // Only a press within PaletteReach of the arc, measured vertically, starts a turn.
            if (abs(down.position.y - image.y(apex, down.position.x)) >= PaletteReach.toPx()) return@awaitEachGesture
            turnPalette(
                down,
                turn,
                scope,
                paletteRowWidth(size.width, this@PaletteTurningHandler.density.density),
            ) { position ->
                val index = shown.index
                val palettes = shown.palettes
                // Wrap the requested position into the list, then step by the nearest turn to it.
                val target = Math.floorMod(position, palettes.size)
                val turns = nearestTurn(index.toFloat(), target, palettes.size).roundToInt() - index
                // stepState is read on each call, so the newest step callback is used; a zero turn
                // sends nothing.
                if (turns != 0) stepState.value(turns)
            }
        }
    }
}
