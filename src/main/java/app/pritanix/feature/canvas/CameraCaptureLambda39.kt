/*
 * Combines five unrelated callbacks in one Function1 and uses classId to pick which one runs on
 * invoke, with three captured objects and one int fixed at construction. Variant 0 applies a
 * camera filter to a PreviewView and keeps reapplying it until a disposable effect ends. Variant 1
 * places row children, and variant 2 places a horizontally scrolled text child. Variant 3 records
 * the lowest depth at which each state is read during a derived-state calculation. Any other id
 * redraws paths onto a bitmap inside a rect. The primary constructor must receive objects that
 * match the casts for their classId.
 */
package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.camera.view.PreviewView
import androidx.collection.MutableObjectIntMap
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.RowColumnParentData
import androidx.compose.foundation.layout.RowMeasurePolicy
import androidx.compose.foundation.text.HorizontalScrollLayoutModifier
import androidx.compose.foundation.text.getCursorRectInScroller
import androidx.compose.runtime.DerivedSnapshotState
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.internal.IntRef
import androidx.compose.runtime.snapshots.StateObject
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.LayoutDirection
import androidx.lifecycle.LifecycleOwner
import app.pritanix.data.live.NetworkTracker
import app.pritanix.domain.photo.CameraFilter
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class CameraCaptureLambda39(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val value: Int,
    val classId: Byte
) : Function1<Any?, Any?> {
    /**
     * Stores index as value, which becomes the start of the draw loop. The id 4 falls into the
     * else branch.
     */
    constructor(bitmap: NetworkTracker, index: Int, paths: ArrayList<*>, draw: Function2<*, *, *>) : this(
        bitmap, paths, draw, index, 4.toByte()
    )

    /**
     * Keeps arrangementSpacing in third and totalHeight in value, the order that variant 1 casts
     * from.
     */
    constructor(
        placeables: Array<Placeable>,
        measurePolicy: RowMeasurePolicy,
        totalHeight: Int,
        arrangementSpacing: IntArray
    ) : this(placeables, measurePolicy, arrangementSpacing, totalHeight, 1.toByte())

    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0.toByte() -> {
                val pv = first as PreviewView
                val owner = second as LifecycleOwner
                val preferredFilter = third as CameraFilter
                val scope = p1 as DisposableEffectScope
                // Applies the filter once now, and the observer registered below reapplies it on
                // every stream-state change.
                CutAlign.`Viewfinder$lambda$119$lambda$118$apply`(preferredFilter, pv, value)
                val observer = CameraCaptureLambda45(preferredFilter, pv, value)
                pv.previewStreamState.observe(owner, observer)
                // Removes the same observer instance, so no callback outlives the effect. The
                // onDispose result is what this variant returns.
                scope.onDispose {
                    pv.previewStreamState.removeObserver(
                        observer
                    )
                }
            }

            1.toByte() -> {
                val placeables = first as Array<Placeable>
                val measurePolicy = second as RowMeasurePolicy
                val arrangementSpacing = third as IntArray
                val scope = p1 as Placeable.PlacementScope
                val totalHeight = value
                // arrangementSpacing is read in step with placeables, and each entry becomes that
                // child's x position, so it needs at least placeables.size entries.
                var arrangementSpacingIndex = 0
                for (i in placeables.indices) {
                    var crossAxis: Int
                    val placeable = placeables[i]
                    val space = arrangementSpacing[arrangementSpacingIndex]
                    arrangementSpacingIndex += 1
                    val rowColumnParentData = placeable.parentData as? RowColumnParentData
                    val childCrossAlignment = rowColumnParentData?.crossAxisAlignment
                    // A child's own cross-axis alignment overrides the policy's vertical
                    // alignment. For example, a centered child of height 20 in totalHeight 100
                    // lands at y 40.
                    if (childCrossAlignment != null) {
                        crossAxis = childCrossAlignment.horizontal.align(
                            placeable.height,
                            totalHeight,
                            LayoutDirection.Ltr
                        )
                    } else {
                        crossAxis = measurePolicy.verticalAlignment.align(
                            placeable.height,
                            totalHeight
                        )
                    }
                    with(scope) { placeable.place(space, crossAxis) }
                }
                Unit
            }

            2.toByte() -> {
                val soft = first as HorizontalScrollLayoutModifier
                val scrollMeasure = second as MeasureScope
                val marker = third as Placeable
                val size = p1 as Placeable.PlacementScope
                val cursorOffset = soft.cursorOffset
                val scrollerPos = soft.scrollerPosition
                val transformedText = soft.transformedText
                val textLayoutResult = soft.textLayoutResultProvider().let { it?.value }
                // Takes the RTL flag from the measure scope, and the marker's width is passed as
                // the text width.
                val cursorRect = size.getCursorRectInScroller(
                    cursorOffset,
                    transformedText,
                    textLayoutResult,
                    scrollMeasure.layoutDirection === LayoutDirection.Rtl,
                    marker.width
                )
                // Recomputes the scroller offset from the cursor rect, using value and the marker
                // width as the two sizes.
                scrollerPos.update(Orientation.Horizontal, cursorRect, value, marker.width)
                // Shifts the child left by the rounded offset. An offset of 12.6 places it at x
                // -13.
                with(size) { marker.placeRelative(Math.round(-scrollerPos.offset), 0) }
                Unit
            }

            3.toByte() -> {
                val derived = first as DerivedSnapshotState<*>
                val counter = second as IntRef
                val set = third as MutableObjectIntMap<Any>
                val read = p1
                // A derived state that reads itself is rejected with an IllegalStateException.
                // Reads that are not StateObjects are ignored.
                if (read !== derived) {
                    if (read is StateObject) {
                        // Depth is taken relative to value. With counter 5 and value 3, the count
                        // is 2.
                        val count = counter.element - value
                        val key = read
                        val index = set.findKeyIndex(key)
                        // A key not yet present counts as MAX_VALUE, so its first read is stored,
                        // and later reads keep only the smaller depth.
                        val oldCount = if (index >= 0) set.values[index] else Integer.MAX_VALUE
                        set[key] = Math.min(count, oldCount)
                    }
                } else error("A derived state calculation cannot read itself")
                Unit
            }

            else -> {
                val canvas = first as NetworkTracker
                val paths = second as ArrayList<Any?>
                val draw = third as Function2<Canvas, Any?, Unit>
                val full = p1 as android.graphics.Rect
                val c = Canvas(canvas.available as Bitmap)
                // Drawing is clipped to full, so paths cannot touch pixels outside that rect.
                c.clipRect(full)
                // Starts at value. If value is at least paths.size, nothing is drawn.
                for (i in value until paths.size) {
                    draw(c, paths[i])
                }
                Unit
            }
        }
    }
}
