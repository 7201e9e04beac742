package app.pritanix.feature.conversations

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints

/**
 * Measures the content without a minimum size and places it centered on the value of
 * [centerState], kept within [maxWidth] x [maxHeight]. The state is read during placement, so
 * its changes only re-run placement.
 */
private fun centeredLayoutMeasure(
    maxWidth: Int,
    maxHeight: Int,
    centerState: State<Rect>,
): MeasureScope.(Measurable, Constraints) -> MeasureResult =
    { measurable, constraints ->
        val placeable = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
        layout(
            placeable.width,
            placeable.height,
            placementBlock = centeredPlacement(placeable, maxWidth, maxHeight, centerState),
        )
    }
