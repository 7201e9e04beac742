/*
 * Shared stateless Press for a cancelled hold. All instances are equal, with a constant hash and
 * the text Cancelled.
 */
package app.pritanix.feature.conversations;

/** A pointer cancelled mid-hold. */
public final class Press$Cancelled implements Press {
    public static final Press$Cancelled INSTANCE = new Press$Cancelled();

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof Press$Cancelled);
    }

    @Override
    public final int hashCode() {
        return -1415975215;
    }

    @Override
    public final String toString() {
        return "Cancelled";
    }
}
