/*
 * Declares an empty interface with no members in the drawing package.
 */
package app.pritanix.domain.drawing;

public interface StickerLibrary {
}
