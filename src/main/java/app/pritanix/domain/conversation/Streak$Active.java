package app.pritanix.domain.conversation;

/**
 * An unbroken streak that lasts until endsAt. endsAt shares its clock with the now passed to
 * Streak.at, and the two-day and six-hour spans there are in milliseconds.
 */
public final class Streak$Active implements Streak {
    public final int days;
    public final long endsAt;
    public final boolean yourTurn;

    public Streak$Active(int days, long endsAt, boolean yourTurn) {
        this.days = days;
        this.endsAt = endsAt;
        this.yourTurn = yourTurn;
    }

    @Override // app.pritanix.domain.conversation.Streak
    public int getDays() {
        return this.days;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Streak$Active)) {
            return false;
        }
        Streak$Active active = (Streak$Active) obj;
        // All three fields count, so the same streak with the turn passed over is unequal.
        return this.days == active.days && this.endsAt == active.endsAt && this.yourTurn == active.yourTurn;
    }

    public int hashCode() {
        // Chains days, endsAt and yourTurn with multiplier 31, matching the fields equals
        // compares.
        return Boolean.hashCode(this.yourTurn) + (Long.hashCode(this.endsAt) + Integer.hashCode(this.days) * 31) * 31;
    }

    @Override // java.lang.Object
    public String toString() {
        return "Active(days=" + this.days + ", endsAt=" + this.endsAt + ", yourTurn=" + this.yourTurn + ")";
    }
}
