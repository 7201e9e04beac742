package app.pritanix.core.drawing

import kotlin.math.cos
import kotlin.math.sin

/**
 * The reed wave of one axis of a [Ripple] frame, one entry per subsample (an eighth of a pixel)
 * along that axis: [phase], how far the reeds are shifted inward there, and [wave], the slope of
 * that shift along the side.
 */
class RippleTab(ripple: Ripple, extent: Double, pixels: Int, origin: Double) {
    @JvmField val phase = DoubleArray(pixels * 8)
    @JvmField val wave = DoubleArray(pixels * 8)

    init {
        for (i in phase.indices) {
            // Frame units along the axis, from the middle of the side, so both corners of a side
            // meet the wave alike.
            val u = (i / 8.0 - origin) / ripple.s - extent / 2.0
            phase[i] = ripple.waveAmp * sin(ripple.k * u)
            wave[i] = ripple.waveAmp * ripple.k * cos(ripple.k * u)
        }
    }
}
