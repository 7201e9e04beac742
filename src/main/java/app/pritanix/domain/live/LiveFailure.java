/*
 * Enumerates the ways a live connection attempt can fail or end.
 */
package app.pritanix.domain.live;

public enum LiveFailure {
    SIGNALLING_UNAVAILABLE,
    ICE_UNAVAILABLE,
    RELAY_UNREACHABLE,
    PEER_NEVER_JOINED,
    PEER_REFUSED,
    CONNECTION_LOST;

    private LiveFailure() {
    }
}
