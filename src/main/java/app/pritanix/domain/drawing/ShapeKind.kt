package app.pritanix.domain.drawing

/**
 * The kind of a placed shape. Revisions store `ordinal + 1`, so the order is fixed.
 *
 * @property sides the corners of a regular polygon; 0 for the ellipse and 2 for the line.
 */
enum class ShapeKind(val sides: Int) {
    RECTANGLE(4),
    ELLIPSE(0),
    TRIANGLE(3),
    PENTAGON(5),
    HEXAGON(6),
    LINE(2),
}
