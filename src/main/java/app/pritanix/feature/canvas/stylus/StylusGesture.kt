package app.pritanix.feature.canvas.stylus

/** What the stylus button did; the canvas acts on each by its ordinal. */
enum class StylusGesture {
    SINGLE_CLICK,
    HOLD_START,
}
