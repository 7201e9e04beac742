package app.pritanix.feature.conversations

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Follows the finger: crossing the activation line arms the swipe and reports it once; pulling back off
 * disarms.
 */
internal class GalleryTileFollow(
    private val activationPx: Float,
    private val canDraw: Boolean,
    private val latestNoteId: String?,
    private val armed: BooleanArray,
    private val actions: TileActions,
    private val travelPx: Float,
    private val scope: CoroutineScope,
    private val offset: Animatable<Float, AnimationVector1D>,
) : (Float) -> Unit {

    override fun invoke(rawOffset: Float) {
        val swiping =
            (rawOffset <= -activationPx && canDraw) ||
                (rawOffset >= activationPx && latestNoteId != null)
        // Reports only on the crossing from unarmed to armed, so staying past the line reports
        // nothing more.
        if (swiping && !armed[0]) actions.swipeReached()
        armed[0] = swiping
        // Past the line the tile moves with resistance, capped at travelPx.
        val carried =
            if (abs(rawOffset) <= activationPx) {
                // With activationPx 100 and travelPx 150, a raw 200 gives 100 + 100 × 0.35 = 135.
                // A raw 300 gives 170, capped to 150.
                rawOffset
            } else {
                (if (rawOffset < 0f) -1 else 1) *
                    minOf(activationPx + (abs(rawOffset) - activationPx) * 0.35f, travelPx)
            }
        // Undispatched, so the snap begins before this call returns instead of waiting for a
        // dispatch.
        scope.launch(start = CoroutineStart.UNDISPATCHED) { offset.snapTo(carried) }
    }
}
