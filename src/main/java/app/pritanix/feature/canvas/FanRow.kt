package app.pritanix.feature.canvas

/**
 * The rows the fan can show above its wheel: sliders (a value along the arc), palettes (a row of
 * colours) and rows of choices.
 */
enum class FanRow(val isSlider: Boolean = false, val isPalette: Boolean = false) {
    SIZE(isSlider = true),
    OPACITY(isSlider = true),
    BRUSH_SIZE(isSlider = true),
    SHAPE_KIND,
    FONTS,
    FRAME_STYLE,
    FRAME_WIDTH(isSlider = true),
    BORDER_WIDTH(isSlider = true),
    BORDER_COLOUR(isPalette = true),
    BOX_OPACITY(isSlider = true),
    BOX_PADDING(isSlider = true),
    BOX_FINISH(isSlider = true),
}
