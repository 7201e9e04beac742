/*
 * Immutable event carrying a single connected flag; two events are equal when their flags match.
 */
package app.pritanix.domain.live;

public final class NetworkChange {
    public final boolean connected;

    public NetworkChange(boolean connected) {
        this.connected = connected;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NetworkChange)) {
            return false;
        }
        return this.connected == ((NetworkChange) o).connected;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode yields 1231 for true and 1237 for false, so only two hash values ever
        // occur.
        return Boolean.hashCode(this.connected);
    }

    @Override
    public final String toString() {
        return "NetworkChange(connected=" + this.connected + ")";
    }
}
