/*
 * Carries the nonce of a heartbeat pong; equals, hashCode and toString depend on that one field.
 */
package app.pritanix.feature.live.wire;

import androidx.compose.foundation.ClickableKt$$ExternalSyntheticOutline0;

import kotlinx.serialization.Serializable;

@Serializable
public final class HeartbeatPongDto {
    public final long nonce;
    public static final HeartbeatPongDto$Companion Companion = new HeartbeatPongDto$Companion();

    // Used by the serializer; bit 0 of seenMask tells whether nonce was present.
    public HeartbeatPongDto(int seenMask, long nonce) {
        // Bit 0 clear means nonce was absent from the input, so the field becomes 0 whatever value
        // was passed.
        if ((seenMask & 1) == 0) {
            this.nonce = 0L;
        } else {
            this.nonce = nonce;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HeartbeatPongDto)) {
            return false;
        }
        // Two pongs are equal exactly when their nonces match, which keeps hashCode on the nonce
        // consistent with equals.
        return this.nonce == ((HeartbeatPongDto) obj).nonce;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.nonce);
    }

    @Override
    public final String toString() {
        return ClickableKt$$ExternalSyntheticOutline0.m(this.nonce, "HeartbeatPongDto(nonce=", ")");
    }

    /**
     * Direct constructor with no mask; the nonce is stored unchanged.
     */
    public HeartbeatPongDto(long nonce) {
        this.nonce = nonce;
    }
}
