package app.pritanix.feature.canvas.stylus

/** What the stylus button did; the canvas acts on each by its ordinal (a single and a double click; holds do nothing). */
enum class StylusGesture {
    SINGLE_CLICK,
    DOUBLE_CLICK,
    HOLD_START,
    HOLD_END,
}
