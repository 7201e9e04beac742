/*
 * Shared stateless Press for a quick tap. All instances are equal, with a constant hash and the
 * text Tap.
 */
package app.pritanix.feature.conversations;

/** A quick touch up. */
public final class Press$Tap implements Press {
    public static final Press$Tap INSTANCE = new Press$Tap();

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof Press$Tap);
    }

    @Override
    public final int hashCode() {
        return 861250851;
    }

    @Override
    public final String toString() {
        return "Tap";
    }
}
