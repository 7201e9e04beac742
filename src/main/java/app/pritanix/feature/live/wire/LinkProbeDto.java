/*
 * Holds a link probe's nonce, index and echo flag, with equality, hashing and printing over all
 * three fields.
 */
package app.pritanix.feature.live.wire;

import androidx.camera.camera2.pipe.CameraId$$ExternalSyntheticOutline0;

import kotlinx.serialization.Serializable;

@Serializable
public final class LinkProbeDto {
    public static final LinkProbeDto$Companion Companion = new LinkProbeDto$Companion();

    public final long nonce;

    public final int index;

    public final boolean echo;

    // Used by the serializer; bits 0, 1 and 2 of seenMask tell whether nonce, index and echo
    // were present. Protobuf field numbers: nonce = 1, index = 2, echo = 3.
    public LinkProbeDto(int seenMask, int index, long nonce, boolean echo) {
        if ((seenMask & 1) == 0) {
            this.nonce = 0L;
        } else {
            this.nonce = nonce;
        }
        if ((seenMask & 2) == 0) {
            this.index = 0;
        } else {
            this.index = index;
        }
        if ((seenMask & 4) == 0) {
            this.echo = false;
        } else {
            this.echo = echo;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LinkProbeDto)) {
            return false;
        }
        // Compares nonce, then index, then echo; the first mismatch decides, so two probes are
        // equal only when all three match.
        LinkProbeDto linkProbeDto = (LinkProbeDto) obj;
        if (this.nonce != linkProbeDto.nonce) {
            return false;
        }
        if (this.index != linkProbeDto.index) {
            return false;
        }
        return this.echo == linkProbeDto.echo;
    }

    @Override
    public final int hashCode() {
        // Mixes the nonce hash times 31, the index and the echo hash through a helper, covering
        // the same fields equals compares, so equal probes hash alike.
        return Boolean.hashCode(this.echo) + CameraId$$ExternalSyntheticOutline0.m(this.index, Long.hashCode(this.nonce) * 31, 31);
    }

    @Override
    public final String toString() {
        return "LinkProbeDto(nonce=" + this.nonce + ", index=" + this.index + ", echo=" + this.echo + ")";
    }

    /**
     * Direct constructor without a mask; its order is index, nonce, echo, so a call with two
     * numbers must put the int first.
     */
    public LinkProbeDto(int index, long nonce, boolean echo) {
        this.nonce = nonce;
        this.index = index;
        this.echo = echo;
    }
}
