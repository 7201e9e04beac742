package app.pritanix.feature.canvas

import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import kotlin.math.abs
import kotlin.math.roundToInt

// classId 0 snaps the angle in degrees to the nearest right angle when it lies within 6 degrees of it;
// any other classId returns the angle as it is.
class StickerStudioSnapLambda(
    val state: ParcelableSnapshotMutableFloatState,
    val classId: Byte,
) : Function0<Any?> {
    /**
     * Only classId 0 snaps. Any other value passes the stored angle through unchanged.
     */
    override operator fun invoke() =
        when (classId.toInt()) {
            0 -> {
                val raw = state.floatValue
                // Brings the angle into [0, 360): -30 gives -30 + 360 = 330.
                val normalized = raw % 360f + if (raw % 360f < 0f) 360f else 0f
                val snapped = (normalized / 90f).roundToInt() * 90f
                val snapDelta = abs(normalized - snapped)
                val snappedAngle =
                    if (snapDelta <= 6f) {
                        // Wraps 360 back to 0: 357 rounds to 4 * 90 = 360, which is stored as 0.
                        snapped % 360f + if (snapped % 360f < 0f) 360f else 0f
                    } else {
                        null
                    }
                // Outside the window the raw angle is returned unnormalized, so -30 stays -30.
                snappedAngle ?: raw
            }
            else -> state.floatValue
        }
}
