/*
 * Holds a crop's zoom, centre, quarter turns, and border style, optional colour and width as one
 * value.
 */
package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.FrameStyle

data class CropFraming(
    val zoom: Float,
    val centreX: Float,
    val centreY: Float,
    val quarterTurns: Int,
    val borderStyle: FrameStyle,
    val borderArgb: Int?,
    val borderWidth: Float
)
