/*
 * Immutable value pairing a postingPausesAt long with a postingPaused flag; two notices are equal
 * only when both fields match.
 */
package app.pritanix.domain.group;

public final class FreeSizeNotice {
    public final long postingPausesAt;
    public final boolean postingPaused;

    public FreeSizeNotice(long postingPausesAt, boolean postingPaused) {
        this.postingPausesAt = postingPausesAt;
        this.postingPaused = postingPaused;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FreeSizeNotice)) {
            return false;
        }
        FreeSizeNotice other = (FreeSizeNotice) o;
        return this.postingPausesAt == other.postingPausesAt && this.postingPaused == other.postingPaused;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode folds the high and low 32 bits of the long together; for example,
        // postingPausesAt 0 with postingPaused true gives 0*31 + 1231 = 1231, and with false gives
        // 1237.
        int hashCode = Long.hashCode(this.postingPausesAt);
        int i2 = hashCode * 31;
        return i2 + Boolean.hashCode(this.postingPaused);
    }

    @Override
    public final String toString() {
        return "FreeSizeNotice(postingPausesAt=" + this.postingPausesAt + ", postingPaused=" + this.postingPaused + ")";
    }
}
