/*
 * Turns a slider change, given as a row and a value, into a call to radialFanSetSlider that also
 * receives the eight stored row callbacks and the wheel item.
 */
package app.pritanix.feature.canvas

import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

class RadialFanSliderChange(
    private val onFirst: Function1<FanRow, Unit>,
    private val onSecond: Function1<FanRow, Unit>,
    private val onThird: Function1<FanRow, Unit>,
    private val onFourth: Function1<FanRow, Unit>,
    private val onFifth: Function1<FanRow, Unit>,
    private val item: WheelItem,
    private val onSixth: Function1<FanRow, Unit>,
    private val onSeventh: Function1<FanRow, Unit>,
    private val onEighth: Function1<FanRow, Unit>,
) : Function2<FanRow, Float, Unit> {

    override fun invoke(
        row: FanRow,
        value: Float,
    ) {
        // The callbacks share one type, so the order here must follow radialFanSetSlider's
        // parameters: item sits between the fifth and sixth callbacks, and the row and value come
        // last.
        radialFanSetSlider(
            onFirst,
            onSecond,
            onThird,
            onFourth,
            onFifth,
            item,
            onSixth,
            onSeventh,
            onEighth,
            row,
            value,
        )
    }
}
