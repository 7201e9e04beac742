/*
 * Immutable pair of an IdeaAudience and an int index, equal when both match.
 */
package app.pritanix.domain.live;

import app.pritanix.domain.drawing.IdeaAudience;

public final class LiveIdeaRoll {
    public final IdeaAudience audience;
    public final int index;

    public LiveIdeaRoll(IdeaAudience audience, int index) {
        this.audience = audience;
        this.index = index;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LiveIdeaRoll)) {
            return false;
        }
        LiveIdeaRoll other = (LiveIdeaRoll) o;
        // The audience is compared with ==, so two rolls are equal only when they hold the very
        // same audience instance, not just an equal one.
        return this.audience == other.audience && this.index == other.index;
    }

    @Override
    public final int hashCode() {
        return (this.audience.hashCode() * 31) + Integer.hashCode(this.index);
    }

    @Override
    public final String toString() {
        return "LiveIdeaRoll(audience=" + this.audience + ", index=" + this.index + ")";
    }
}
