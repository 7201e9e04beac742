/*
 * Declares fifteen drawing tools as enum constants, in a fixed order.
 */
package app.pritanix.domain.drawing;

/** The drawing tools. */
public enum Tool {
    PEN, BRUSH, HIGHLIGHTER, FILL, ERASER,
    PENCIL, MARKER, AIRBRUSH, CALLIGRAPHY,
    CRAYON, NEON, CHALK,
    RAINBOW, WATERCOLOUR, GLITTER;

}
