package app.pritanix.domain.photo

/**
 * A colour filter for camera shots, as a 4×5 colour matrix (see [CameraFilterKt]).
 *
 * @property free whether the filter is offered without the Artist tier.
 */
enum class CameraFilter(val free: Boolean) {
    NONE(true),
    MONO(true),
    VIVID(true),
    WARM(false),
    COOL(false),
    FADED(false),
    TINT(false);

    /**
     * The colour matrix of this filter. For [TINT], [argb] is the tint colour, which the shot's
     * luma is coloured with; the other filters ignore it.
     */
    fun matrix(argb: Int): FloatArray = when (this) {
        NONE -> CameraFilterKt.identity()
        MONO -> CameraFilterKt.saturation(0f)
        VIVID -> CameraFilterKt.contrast(CameraFilterKt.saturation(1.4f), 1.1f, 0f)
        WARM -> CameraFilterKt.matrix(
            floatArrayOf(1.1f, 0f, 0f, 0f, 12f),
            floatArrayOf(0f, 1f, 0f, 0f, 4f),
            floatArrayOf(0f, 0f, 0.9f, 0f, -8f),
        )
        COOL -> CameraFilterKt.matrix(
            floatArrayOf(0.9f, 0f, 0f, 0f, -8f),
            floatArrayOf(0f, 1f, 0f, 0f, 2f),
            floatArrayOf(0f, 0f, 1.1f, 0f, 12f),
        )
        FADED -> CameraFilterKt.contrast(CameraFilterKt.saturation(0.7f), 0.8f, 18f)
        TINT -> {
            val grey = CameraFilterKt.saturation(0f)
            val channels = floatArrayOf((argb shr 16 and 0xFF) / 255f, (argb shr 8 and 0xFF) / 255f, (argb and 0xFF) / 255f)
            grey.also { m -> for (row in 0 until 3) for (column in 0 until 3) m[row * 5 + column] *= channels[row] }
        }
    }
}
