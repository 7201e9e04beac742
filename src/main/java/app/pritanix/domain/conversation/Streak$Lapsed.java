package app.pritanix.domain.conversation;

/**
 * Created by Streak.at with repairableUntil set two days after the active end. days keeps the
 * count that was reached.
 */
public final class Streak$Lapsed implements Streak {
    public final int days;
    public final long repairableUntil;

    public Streak$Lapsed(int days, long repairableUntil) {
        this.days = days;
        this.repairableUntil = repairableUntil;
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
        if (!(obj instanceof Streak$Lapsed)) {
            return false;
        }
        Streak$Lapsed lapsed = (Streak$Lapsed) obj;
        // Both fields count. Two lapses of equal length with different deadlines are unequal.
        return this.days == lapsed.days && this.repairableUntil == lapsed.repairableUntil;
    }

    public int hashCode() {
        return Long.hashCode(this.repairableUntil) + (Integer.hashCode(this.days) * 31);
    }

    @Override // java.lang.Object
    public String toString() {
        return "Lapsed(days=" + this.days + ", repairableUntil=" + this.repairableUntil + ")";
    }
}
