/*
 * Reports whether a fan row's slider is enabled by passing the captured fill, stroke, selection
 * and lock flags, the wheel item, the shape kind and the asked row to radialFanSliderEnabled.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.ShapeKind
import kotlin.jvm.functions.Function1

class RadialFanSliderEnabledCheck(
    private val hasFill: Boolean,
    private val hasStroke: Boolean,
    private val isSelected: Boolean,
    private val isLocked: Boolean,
    private val item: WheelItem,
    private val kind: ShapeKind,
) : Function1<FanRow, Boolean> {

    override fun invoke(row: FanRow): Boolean =
        radialFanSliderEnabled(
            hasFill,
            hasStroke,
            isSelected,
            isLocked,
            item,
            kind,
            row,
        )
}
