package app.pritanix.domain.conversation;

import kotlin.NoWhenBranchMatchedException;

/* How far a pair has got: either an active streak or one that has lapsed. */
public interface Streak {

    /* This streak as it stands at the given time. An active streak past its end lapses and stays repairable for
     * two days after it ended; null once that time has passed too. */
    default Streak at(long now) {
        // Only Active and Lapsed are handled. Any other Streak falls through and throws below.
        if (this instanceof Active) {
            Active active = (Active) this;
            long endsAt = active.endsAt;
            // A streak is still active at the exact moment it ends.
            if (now <= endsAt) {
                return this;
            }
            // Stays repairable for 172800000 ms, which is 48 hours after the end. Rechecking at
            // once means a streak that ended three days ago gives null.
            return new Lapsed(active.days, endsAt + 172800000L).at(now);
        }
        if (this instanceof Lapsed) {
            Lapsed lapsed = (Lapsed) this;
            // Repairable up to and including repairableUntil.
            if (now <= lapsed.repairableUntil) {
                return lapsed;
            }
            return null;
        }
        throw new NoWhenBranchMatchedException();
    }

    /* The plant for this streak at the given time, null exactly where [at] is. An active streak wilts in its last
     * six hours; past 60 days, [flowering] picks the flower over the plain plant. */
    default Sprout sprout(long now, boolean flowering) {
        // If at() gives null, sprout gives null too, so the two never disagree on a dead streak.
        Streak current = at(now);
        if (current == null) {
            return null;
        }
        if (current instanceof Lapsed) {
            return Sprout.LAPSED;
        }
        if (current instanceof Active) {
            Active active = (Active) current;
            // Six hours is 21600000 ms. This runs before the day bands, so even a 400-day streak
            // shows WILTING near its end.
            if (active.endsAt - now <= 21600000) {
                return Sprout.WILTING;
            }
            int days = active.days;
            // The bands run from the largest down. Reordering them would let a smaller band catch
            // longer streaks.
            if (days >= 365) {
                return flowering ? Sprout.PEONY : Sprout.OAK;
            }
            if (days >= 100) {
                return flowering ? Sprout.ROSE : Sprout.TREE;
            }
            if (days >= 60) {
                return flowering ? Sprout.ROSEBUD : Sprout.SUNFLOWER;
            }
            // Below 60 days, flowering has no effect.
            if (days >= 30) {
                return Sprout.BLOOM;
            }
            if (days >= 7) {
                return Sprout.LEAFY;
            }
            return Sprout.SPROUT;
        }
        throw new NoWhenBranchMatchedException();
    }

    int getDays();

    /**
     * An unbroken streak that lasts until endsAt. endsAt shares its clock with the now passed to
     * Streak.at, and the two-day and six-hour spans there are in milliseconds.
     */
    public static final class Active implements Streak {
        public final int days;
        public final long endsAt;
        public final boolean yourTurn;

        public Active(int days, long endsAt, boolean yourTurn) {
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
            if (!(obj instanceof Streak.Active)) {
                return false;
            }
            Streak.Active active = (Streak.Active) obj;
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

    /**
     * Created by Streak.at with repairableUntil set two days after the active end. days keeps the
     * count that was reached.
     */
    public static final class Lapsed implements Streak {
        public final int days;
        public final long repairableUntil;

        public Lapsed(int days, long repairableUntil) {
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
            if (!(obj instanceof Streak.Lapsed)) {
                return false;
            }
            Streak.Lapsed lapsed = (Streak.Lapsed) obj;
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
}
