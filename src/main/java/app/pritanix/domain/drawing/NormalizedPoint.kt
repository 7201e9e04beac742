package app.pritanix.domain.drawing

/**
 * One sample along a stroke, expressed in canvas-size-independent units.
 *
 * @property x Horizontal position.
 * @property y Vertical position.
 * @property pressure Pen pressure at this sample, or `null` when none was reported.
 * @property timeOffsetMillis Milliseconds since the stroke began, or `null` when unknown.
 */
data class NormalizedPoint(
    val x: Float,
    val y: Float,
    val pressure: Float? = null,
    val timeOffsetMillis: Int? = null,
)
