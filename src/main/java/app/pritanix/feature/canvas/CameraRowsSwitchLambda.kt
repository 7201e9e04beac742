/*
 * Chooses one of five unrelated actions by classId, and each action casts index, target and the
 * call argument in its own way. Case 0 draws a filter swatch, case 1 schedules nested prefetch
 * precomposition for a lazy grid, case 2 inserts a collection into a list, and case 3 requests
 * focus and stores the result. Any other id calls a (String, Int) callback. If classId and the
 * runtime types don't match, the casts throw ClassCastException.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusTargetNode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import app.pritanix.domain.photo.CameraFilter
import kotlin.jvm.internal.Ref

internal class CameraRowsSwitchLambda(
    private val classId: Int,
    private val index: Int,
    private val target: Any,
) : (Any?) -> Any? {
    /**
     * Builds the list-insertion case: classId 2 with the collection as target, so invoking with a
     * MutableList inserts the collection at index.
     */
    constructor(index: Int, collection: Collection<*>) : this(2, index, collection)

    override fun invoke(scope: Any?): Any? {
        when (classId) {
            0 -> {
                val f = target as CameraFilter
                val scope = scope as DrawScope
                // For TINT, index is used as a packed ARGB colour rather than a position, and the
                // swatch becomes a hue ring with that colour filling the middle.
                if (f == CameraFilter.TINT) {
                    // Leaves a 3 dp margin inside the shorter side; for example, a 48 dp square
                    // gives a 21 dp ring radius and an 18 dp inner disc.
                    val r = scope.size.minDimension / 2f - scope.run { 3.dp.toPx() }
                    // Red sits at both ends of the sweep, so the ring closes without a seam.
                    scope.drawCircle(
                        brush =
                            Brush.sweepGradient(
                                listOf(
                                    androidx.compose.ui.graphics.Color.Red,
                                    androidx.compose.ui.graphics.Color.Yellow,
                                    androidx.compose.ui.graphics.Color.Green,
                                    androidx.compose.ui.graphics.Color.Cyan,
                                    androidx.compose.ui.graphics.Color.Blue,
                                    androidx.compose.ui.graphics.Color.Magenta,
                                    androidx.compose.ui.graphics.Color.Red,
                                ),
                            ),
                        radius = r,
                    )
                    // The chosen tint fills the middle of the hue ring.
                    scope.drawCircle(
                        color = Color(index),
                        radius = r - scope.run { 3.dp.toPx() },
                    )
                } else {
                    val previewH = scope.size.height
                    // A synthetic scene for the swatch — shows what the filter does to colour,
                    // not a photo.
                    val scene =
                        Brush.verticalGradient(
                            listOf(
                                Color(0xFFF6B26B),
                                Color(0xFFF9D9A0),
                                Color(0xFF5F8250),
                                Color(0xFF3D5F3A),
                            ),
                            endY = previewH,
                        )
                    // The same 3 dp margin applies here; the colour matrix comes from f.matrix
                    // with index passed to it.
                    val radius = scope.size.minDimension / 2f - scope.run { 3.dp.toPx() }
                    // The filter's own matrix recolours the scene, so the swatch is the filter.
                    scope.drawCircle(
                        brush = scene,
                        radius = radius,
                        colorFilter = ColorFilter.colorMatrix(ColorMatrix(f.matrix(index))),
                    )
                }
            }
            1 -> {
                val details = target as LazyGridState
                val scopeImpl = scope as LazyLayoutPrefetchState.NestedPrefetchScopeImpl
                details.prefetchStrategy.run {
                    Snapshot.withoutReadObservation {}
                    // A count of -1 falls back to two items, and any other count is used as given;
                    // for example, index 10 with -1 schedules 10 and 11.
                    val bound = scopeImpl.nestedPrefetchItemCount.let { if (it == -1) 2 else it }
                    for (i in 0..<bound) {
                        scopeImpl.schedulePrecomposition(index + i)
                    }
                }
            }
            2 -> {
                val srcList = target as kotlin.collections.Collection<Any?>
                val dstList = scope as kotlin.collections.MutableList<Any?>
                // Returns addAll's Boolean result; index must lie between 0 and the list size, or
                // addAll throws.
                return dstList.addAll(index, srcList)
            }
            3 -> {
                // FocusDirection is built from the raw index, and the Boolean result is both
                // written into the shared ObjectRef and returned.
                val focused = (scope as FocusTargetNode).requestFocus(FocusDirection(index))
                (target as Ref.ObjectRef<Any?>).element = focused
                return focused
            }
            else -> {
                // Any other classId treats target as a callback, passing the argument as the
                // String and index as the Int.
                val invoke = target as (String, Int) -> Unit
                invoke(scope as String, index)
            }
        }
        // Cases 0, 1 and the default return Unit; only cases 2 and 3 return a Boolean.
        return Unit
    }
}
