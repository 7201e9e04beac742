/*
 * Checked exception carrying a fixed message about a missing sticker image.
 */
package app.pritanix.data.repository;

public final class MissingPictureException extends Exception {
    public MissingPictureException() {
        super("A sticker's image is missing.");
    }
}
