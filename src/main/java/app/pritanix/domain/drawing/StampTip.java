/*
 * Enumerates the two tip shapes a procedural stamp can use.
 */
package app.pritanix.domain.drawing;

public enum StampTip {
    ROUND,
    SQUARE,
}
