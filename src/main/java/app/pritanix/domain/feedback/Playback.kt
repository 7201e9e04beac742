package app.pritanix.domain.feedback

/**
 * sound may be null, and taps accepts elements of any type.
 */
data class Playback(
    val sound: String?,
    val gain: Float,
    val rate: Float,
    val taps: List<Any>,
)
