/*
 * Reasons why a peer's signed challenge is refused during verification.
 */
package app.pritanix.domain.live;

public enum PeerRejection {
    INVALID_SIGNATURE,
    EXPIRED,
    REPLAYED,
    UNUSABLE_KEY;

    private PeerRejection() {
    }
}
