package app.pritanix.domain.feedback

/**
 * sound may be null; taps are the scaled haptic taps, in order.
 */
data class Playback(
    val sound: String?,
    val gain: Float,
    val rate: Float,
    val taps: List<HapticTap>,
)
