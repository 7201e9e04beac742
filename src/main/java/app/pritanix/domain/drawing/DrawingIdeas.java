/*
 * Holds three lists of drawing ideas, one for each IdeaAudience, and compares instances by value;
 * of picks the list for a given audience.
 */
package app.pritanix.domain.drawing;

import androidx.glance.session.TimeSource$Companion$$ExternalSyntheticLambda0;

import java.util.ArrayList;
import java.util.List;

public final class DrawingIdeas {
    public final ArrayList friend;

    public final ArrayList group;

    public final ArrayList partner;

    public DrawingIdeas(ArrayList friend, ArrayList partner, ArrayList group) {
        this.friend = friend;
        this.partner = partner;
        this.group = group;
    }

    /**
     * Lists are compared element by element, so two instances built from separate but equal lists
     * are equal.
     */
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof DrawingIdeas)) {
                return false;
            }
            DrawingIdeas that = (DrawingIdeas) other;
            if (!this.friend.equals(that.friend) || !this.partner.equals(that.partner) || !this.group.equals(that.group)) return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines the three list hashes with the factor 31 over the same fields that equals
        // compares.
        return this.group.hashCode() + ((this.partner.hashCode() + (this.friend.hashCode() * 31)) * 31);
    }

    public final List of(IdeaAudience audience) {
        // Dispatches on the ordinal, so ordinals 0, 1 and 2 give friend, partner and group;
        // reordering the IdeaAudience constants changes which list is returned.
        switch (audience.ordinal()) {
            case 0:
                return this.friend;
            case 1:
                return this.partner;
            case 2:
                return this.group;
            default:
                TimeSource$Companion$$ExternalSyntheticLambda0.m$1();
                return null;
        }
    }

    public final String toString() {
        return "DrawingIdeas(friend=" + this.friend + ", partner=" + this.partner + ", group=" + this.group + ")";
    }
}
