/*
 * Runs one of many small callbacks that share a single MutableState slot, chosen by classId. Some
 * branches return a value derived from the state, such as a rounded IntOffset. Some store the
 * incoming value in the state, and others treat the stored value as a function or a Job and invoke
 * or cancel it. Every branch that does not return early gives Unit.
 */
package app.pritanix.core.ui

import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.Job

import kotlin.math.roundToInt

/** Callbacks that read or write [state]; [classId] selects which one runs. */
class SwipeToRevealRowLambda0(
    val state: androidx.compose.runtime.MutableState<Any?>,
    val classId: Byte,
) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (classId.toInt()) {
            // Only the x coordinate comes from the state, rounded to the nearest pixel, so a
            // stored 12.6f yields IntOffset(13, 0).
            0 -> return androidx.compose.ui.unit.IntOffset((state.value as Number).toFloat().roundToInt(), 0)
            // The state holds a function from Float to Number; its result for the incoming Float
            // is returned as a Float.
            1 -> return ((state.value as (Float) -> Number)(value as Float)).toFloat()
            // Stores the substitution text while it is being shown and the original text
            // otherwise.
            2 -> { val change = value as androidx.compose.foundation.text.modifiers.TextAnnotatedStringNode.TextSubstitutionValue; state.value = if (change.isShowingSubstitution) change.substitution else change.original }
            3 -> if (state != null) state.value = value as List<*>
            // The state holds a handler that takes an Offset, and it is called with the incoming
            // value.
            4 -> (state.value as (androidx.compose.ui.geometry.Offset) -> Unit)(value as androidx.compose.ui.geometry.Offset)
            5 -> state.value = value as androidx.compose.ui.layout.LayoutCoordinates
            6 -> state.value = value as androidx.compose.ui.layout.LayoutCoordinates
            7 -> state.value = value as androidx.compose.ui.layout.LayoutCoordinates
            8 -> {
                val receiver = value as androidx.compose.ui.semantics.SemanticsPropertyReceiver
                // The error semantics property is set only when the stored string is not blank.
                if (!(state.value as String?)!!.isBlank()) {
                    receiver.set(androidx.compose.ui.semantics.SemanticsProperties.Error, state.value as String)
                }
            }
            9 -> state.value = value as androidx.compose.ui.layout.LayoutCoordinates
            // Cancels the stored job if there is one; an empty slot does nothing.
            10 -> (state.value as Job?)?.cancel()
            11 -> state.value = (value as androidx.compose.ui.focus.FocusStateImpl).isFocused
            12 -> (state.value as () -> Unit).invoke()
            13 -> state.value = (value as app.pritanix.domain.photo.CameraFilter).name
            14 -> state.value = value as Boolean
            // Stores the layout's bounds relative to the window, not the layout coordinates
            // themselves.
            15 -> state.value = (value as androidx.compose.ui.layout.LayoutCoordinates).boundsInWindow()
            16 -> state.value = (value as androidx.compose.ui.layout.LayoutCoordinates).boundsInWindow()
            17 -> state.value = (value as androidx.compose.ui.focus.FocusStateImpl).isFocused
            // Rounds both axes of the stored Offset to whole pixels, so Offset(3.4, 7.5) gives
            // IntOffset(3, 8).
            18 -> { val offset = state.value as androidx.compose.ui.geometry.Offset; return androidx.compose.ui.unit.IntOffset(offset.x.roundToInt(), offset.y.roundToInt()) }
            19 -> {
                val scope = value as androidx.compose.ui.graphics.drawscope.DrawScope
                val strokeColor = app.pritanix.core.designsystem.theme.NibiColors.Moss
                val center = androidx.compose.ui.geometry.Offset((scope).size.width / 2f, (scope).size.height / 2f)
                val half = scope.run { 8.dp.toPx() }
                val gap = scope.run { 4.dp.toPx() }
                val stroke = scope.run { 2.dp.toPx() }
                val degrees = (state.value as Number).toFloat() + 45f
                val pivot = scope.center
                val withOp = scope.drawContext
                val size = withOp.size
                // Saving before rotating and restoring in finally keeps the rotation out of later
                // drawing, even if a draw call throws.
                withOp.canvas.save()
                try {
                    withOp.transform.rotate(degrees, pivot)
                    // cos and sin hold the centre's x and y, not trigonometric values.
                    val cos = center.x
                    val sin = center.y
                    scope.drawLine(
                        strokeColor,
                        androidx.compose.ui.geometry.Offset(cos - half, sin),
                        androidx.compose.ui.geometry.Offset(cos + half, sin),
                        stroke,
                    )
                    scope.drawLine(
                        strokeColor,
                        androidx.compose.ui.geometry.Offset(cos - half, sin),
                        androidx.compose.ui.geometry.Offset(cos - half + gap, sin - gap),
                        stroke,
                    )
                    scope.drawLine(
                        strokeColor,
                        androidx.compose.ui.geometry.Offset(cos - half, sin),
                        androidx.compose.ui.geometry.Offset(cos - half + gap, sin + gap),
                        stroke,
                    )
                    scope.drawLine(
                        strokeColor,
                        androidx.compose.ui.geometry.Offset(cos + half, sin),
                        androidx.compose.ui.geometry.Offset(cos + half - gap, sin - gap),
                        stroke,
                    )
                    scope.drawLine(
                        strokeColor,
                        androidx.compose.ui.geometry.Offset(cos + half, sin),
                        androidx.compose.ui.geometry.Offset(cos + half - gap, sin + gap),
                        stroke,
                    )
                } finally {
                    withOp.canvas.restore()
                    // Puts back the draw context size captured before the transform.
                    withOp.size = size
                }
            }
            20 -> { val offset = state.value as androidx.compose.ui.geometry.Offset; return androidx.compose.ui.unit.IntOffset(offset.x.roundToInt(), offset.y.roundToInt()) }
            21 -> { val offset = state.value as androidx.compose.ui.geometry.Offset; return androidx.compose.ui.unit.IntOffset(offset.x.roundToInt(), offset.y.roundToInt()) }
            22 -> state.value = value as androidx.compose.ui.unit.IntSize
            23 -> (state.value as (Float) -> Unit)(value as Float)
            24 -> (state.value as (Boolean) -> Unit)(value as Boolean)
            25 -> state.value = value as androidx.compose.ui.unit.IntSize
            26 -> state.value = (value as androidx.compose.ui.layout.LayoutCoordinates).boundsInWindow()
            27 -> state.value = (value as androidx.compose.ui.geometry.Rect?)!!
            28 -> state.value = value as Int
            else -> state.value = value as Boolean
        }
        return Unit
    }
}
