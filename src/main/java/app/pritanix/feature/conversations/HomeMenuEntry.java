/*
 * Describes one Home menu row as plain data: the action to run, title and helper as int values,
 * and two attention flags. Two entries are equal only when all five fields match, and the hash and
 * text follow the same field order.
 */
package app.pritanix.feature.conversations;


/** One row of the Home menu: what tapping it does, its title and helper resources, and whether it
 *  carries a partner or friend attention mark. */
public final class HomeMenuEntry {
    public final HomeMenuAction action;
    /**
     * Title and helper are compared as plain ints, so separately built entries with the same
     * numbers match.
     */
    public final int title;
    public final int helper;
    /**
     * The two attention flags are independent booleans, so both can be true at once.
     */
    public final boolean partnerAttention;
    public final boolean friendAttention;

    public HomeMenuEntry(HomeMenuAction action, int title, int helper, boolean partnerAttention, boolean friendAttention) {
        this.action = action;
        this.title = title;
        this.helper = helper;
        this.partnerAttention = partnerAttention;
        this.friendAttention = friendAttention;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HomeMenuEntry)) {
            return false;
        }
        HomeMenuEntry homeMenuEntry = (HomeMenuEntry) obj;
        // A difference in any one field is enough to make the entries unequal. Action is compared
        // with != rather than equals.
        if (this.action != homeMenuEntry.action || this.title != homeMenuEntry.title || this.helper != homeMenuEntry.helper || this.partnerAttention != homeMenuEntry.partnerAttention || this.friendAttention != homeMenuEntry.friendAttention) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with 31 in declaration order. Boolean.hashCode gives 1231 for true and
        // 1237 for false, so flipping only friendAttention moves the hash by 6.
        return Boolean.hashCode(this.friendAttention) + ((((this.action.hashCode() * 31 + Integer.hashCode(this.title)) * 31 + Integer.hashCode(this.helper)) * 31 + Boolean.hashCode(this.partnerAttention)) * 31);
    }

    @Override
    public final String toString() {
        // Builds the text in the same field order as the constructor.
        StringBuilder sb = new StringBuilder("HomeMenuEntry(action=");
        sb.append(this.action);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", helper=");
        sb.append(this.helper);
        sb.append(", partnerAttention=");
        sb.append(this.partnerAttention);
        sb.append(", friendAttention=");
        sb.append(this.friendAttention);
        sb.append(")");
        return sb.toString();
    }
}
