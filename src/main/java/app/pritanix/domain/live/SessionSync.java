/*
 * Immutable pairing of a LiveSession with an ArrayList of SignalNudge values; two syncs are equal
 * when their sessions are equal and their lists hold equal nudges in the same order.
 */
package app.pritanix.domain.live;

import java.util.ArrayList;

public final class SessionSync {
    public final LiveSession session;
    public final ArrayList<SignalNudge> signals;

    public SessionSync(LiveSession session, ArrayList<SignalNudge> signals) {
        // Both references are stored as given, so changing the list afterwards changes the
        // equality and hash of this object.
        this.session = session;
        this.signals = signals;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SessionSync)) {
            return false;
        }
        SessionSync other = (SessionSync) o;
        return this.session.equals(other.session) && this.signals.equals(other.signals);
    }

    @Override
    public final int hashCode() {
        return (this.session.hashCode() * 31) + this.signals.hashCode();
    }

    @Override
    public final String toString() {
        return "SessionSync(session=" + this.session + ", signals=" + this.signals + ")";
    }
}
