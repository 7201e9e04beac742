package app.pritanix.domain.conversation;

import kotlin.NoWhenBranchMatchedException;

/* How far a pair has got: either an active streak or one that has lapsed. */
public interface Streak {

    /* This streak as it stands at the given time. An active streak past its end lapses and stays repairable for
     * two days after it ended; null once that time has passed too. */
    default Streak at(long now) {
        // Only Active and Lapsed are handled. Any other Streak falls through and throws below.
        if (this instanceof Streak$Active) {
            Streak$Active active = (Streak$Active) this;
            long endsAt = active.endsAt;
            // A streak is still active at the exact moment it ends.
            if (now <= endsAt) {
                return this;
            }
            // Stays repairable for 172800000 ms, which is 48 hours after the end. Rechecking at
            // once means a streak that ended three days ago gives null.
            return new Streak$Lapsed(active.days, endsAt + 172800000L).at(now);
        }
        if (this instanceof Streak$Lapsed) {
            Streak$Lapsed lapsed = (Streak$Lapsed) this;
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
        if (current instanceof Streak$Lapsed) {
            return Sprout.LAPSED;
        }
        if (current instanceof Streak$Active) {
            Streak$Active active = (Streak$Active) current;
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
}
