package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import app.pritanix.domain.photo.CameraFilter
import kotlin.enums.EnumEntries

internal class WheelSnapEffect(
    private val wheel: Animatable<Float, *>,
    private val index: Int,
    private val filters: EnumEntries<CameraFilter>,
    private val turning: MutableState<Boolean>,
    private val classId: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Only classId 1 touches wheelItems.
        if (classId == 1) {
            // Reads the shared wheel items; the value is not used.
            wheelItems
        }
        // Skipped while a finger turns the wheel, so this spring does not fight the drag's snapTo
        // calls.
        if (!turning.value) {
            // Settle on the tool whose column sits under the notch.
            wheel.animateTo(
                nearestTurn(wheel.value, index, filters.size),
                spring(dampingRatio = 0.85f, stiffness = 500f),
            )
        }
    }
}
