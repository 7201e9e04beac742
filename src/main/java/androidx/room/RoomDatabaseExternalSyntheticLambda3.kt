/*
 * Wraps a no-argument function in a one-argument lambda whose classId picks how the function's
 * result is used: passed through, discarded for Unit, cast to Offset or Float, or applied to
 * semantics or graphics-layer properties.
 */
package androidx.room

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.progressBarRangeInfo

import app.pritanix.feature.canvas.`GpuCanvasKt$GpuCanvas$lambda$2$lambda$1$$inlined$onDispose$1`

/**
 * Shared one-argument lambda around a captured [function]; [classId] selects which body runs.
 */
public class RoomDatabaseExternalSyntheticLambda3 public constructor(
    public val function: Function0<Any?>,
    public val classId: Byte
) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any? = when (classId) {
        0.toByte() -> function.invoke()
        1.toByte() -> {
          function.invoke()
          Unit
        }
        // Branches 2 and 3 both return the function's result cast to Offset, throwing if it is
        // another type.
        2.toByte() -> function.invoke() as Offset
        3.toByte() -> function.invoke() as Offset
        4.toByte() -> {
          function.invoke()
          Unit
        }
        5.toByte() -> {
          function.invoke()
          Unit
        }
        6.toByte() -> {
          val receiver = input as SemanticsPropertyReceiver
          val value = function.invoke()
          // A NaN result is reported as progress 0 in the range 0 to 1; e.g. NaN gives 0f and 0.4f
          // stays 0.4f.
          val progress = if ((value as Number).toFloat().isNaN()) null else value as Float
          receiver.progressBarRangeInfo = ProgressBarRangeInfo(
            progress ?: 0f,
            0f..1f
          )
          Unit
        }
        7.toByte() -> (function.invoke() as Number).toFloat()
        8.toByte() -> {
          function.invoke()
          Unit
        }
        9.toByte() -> `GpuCanvasKt$GpuCanvas$lambda$2$lambda$1$$inlined$onDispose$1`(
          function, 20.toByte()
        )
        else -> {
          val scope = input as ReusableGraphicsLayerScope
          val value = (function.invoke() as Number).toFloat()
          // Only the upper bound is clamped: 1.3 becomes 1 and 0.5 stays 0.5, while 0.1 or any
          // negative value is below 0.15 and becomes fully transparent.
          val clamped = if (value > 1f) 1f else value
          // Nearly transparent values are hidden completely.
          scope.alpha = if (clamped >= 0.15f) clamped else 0f
          Unit
        }
    }
}
