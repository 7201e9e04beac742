package app.pritanix.domain.live

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.ui.geometry.Offset
import com.google.android.gms.tasks.OnFailureListener
import com.google.zxing.BinaryBitmap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.sign

/**
 * Accumulates movement in [openedAtMillis] until it passes a slop, measured along the [Orientation]
 * held in [pending] (or in any direction when there is none). On a task failure it stores the
 * accumulated value in the [AtomicLong] held by the [BinaryBitmap] in [pending].
 */
internal class CandidateBatcher(
    var pending: Any? = null,
    var openedAtMillis: Offset = Offset.Zero,
) : OnFailureListener {

    /**
     * Adds [positionChange] to the accumulated movement. Once it reaches [touchSlop], returns the part
     * beyond the slop; until then returns [Offset.Unspecified].
     */
    fun getPostSlopOffset(positionChange: Offset, touchSlop: Float): Offset {
        // The sum persists across calls and is never reset here, so each call adds to all earlier
        // movement.
        openedAtMillis += positionChange
        // Throws ClassCastException if pending holds anything other than an Orientation or null.
        val orientation = pending as Orientation?
        val distance = if (orientation == null) openedAtMillis.getDistance() else abs(mainAxis(openedAtMillis))
        // Requiring distance above zero keeps a zero or negative slop from dividing by a zero
        // length below.
        if (distance > 0f && distance >= touchSlop) {
            if (orientation == null) {
                // Removes the slop along the movement's direction, e.g. (6, 8) with slop 5 gives
                // (6, 8) - (0.6, 0.8) * 5 = (3, 4).
                return openedAtMillis - openedAtMillis / openedAtMillis.getDistance() * touchSlop
            }
            // Shrinks the main axis toward zero by the slop, keeping its sign; Horizontal (-12, 3)
            // with slop 8 gives (-4, 3).
            val mainAxisValue = mainAxis(openedAtMillis) - sign(mainAxis(openedAtMillis)) * touchSlop
            val crossAxisValue = if (orientation == Orientation.Horizontal) openedAtMillis.y else openedAtMillis.x
            return if (orientation == Orientation.Horizontal) {
                Offset(mainAxisValue, crossAxisValue)
            } else {
                Offset(crossAxisValue, mainAxisValue)
            }
        }
        return Offset.Unspecified
    }

    /** The component of [offset] along the orientation held in [pending]. */
    fun mainAxis(offset: Offset): Float =
        if ((pending as Orientation?) == Orientation.Horizontal) offset.x else offset.y

    override fun onFailure(e: Exception) {
        // Throws ClassCastException unless pending holds a BinaryBitmap.
        val bitmap = pending as BinaryBitmap
        // Packed with x in the high and y in the low 32 bits.
        val packed = (openedAtMillis.x.toRawBits().toLong() shl 32) or (openedAtMillis.y.toRawBits().toLong() and 0xffffffffL)
        (bitmap.matrix as AtomicLong).set(packed)
    }
}
