/*
 * Immutable holder for a raw ArrayList of servers and an expiresAt long; two configurations are
 * equal when the lists are element-wise equal in the same order and the times match.
 */
package app.pritanix.domain.live;

import java.util.ArrayList;

public final class IceConfiguration {
    public final ArrayList servers;
    public final long expiresAt;

    public IceConfiguration(ArrayList servers, long expiresAt) {
        // The list reference is stored as given, so later changes made by the caller alter the
        // results of equals and hashCode.
        this.servers = servers;
        this.expiresAt = expiresAt;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IceConfiguration)) {
            return false;
        }
        IceConfiguration other = (IceConfiguration) o;
        return this.servers.equals(other.servers) && this.expiresAt == other.expiresAt;
    }

    @Override
    public final int hashCode() {
        return (this.servers.hashCode() * 31) + Long.hashCode(this.expiresAt);
    }

    @Override
    public final String toString() {
        return "IceConfiguration(servers=" + this.servers + ", expiresAt=" + this.expiresAt + ")";
    }
}
