/*
 * Immutable value for a group-change push, carrying the conversation, the change kind, the group
 * name and the acting and affected members' names. Equality, hashing and toString cover all five
 * fields, so two pushes that differ only in targetDisplayName are distinct values.
 */
package app.pritanix.data.push;

/** Push event: a group conversation changed. */
public final class GroupChangedEvent {
    public final String conversationId;

    /** The change type. */
    public final String change;

    /** The group's current name. */
    public final String groupName;

    /** The acting member's display name. */
    public final String actorDisplayName;

    /** The affected member's display name. */
    public final String targetDisplayName;

    /**
     * Arguments follow field order, and every one must be non-null because equals and hashCode
     * call methods on each field.
     */
    public GroupChangedEvent(String conversationId, String change, String groupName, String actorDisplayName, String targetDisplayName) {
        this.conversationId = conversationId;
        this.change = change;
        this.groupName = groupName;
        this.actorDisplayName = actorDisplayName;
        this.targetDisplayName = targetDisplayName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GroupChangedEvent)) return false;
        GroupChangedEvent casted = (GroupChangedEvent) other;
        // Uses plain String.equals, so names that differ only in letter case make distinct events.
        return this.conversationId.equals(casted.conversationId) && this.change.equals(casted.change)
                && this.groupName.equals(casted.groupName) && this.actorDisplayName.equals(casted.actorDisplayName)
                && this.targetDisplayName.equals(casted.targetDisplayName);
    }

    @Override
    public int hashCode() {
        // Combines the five hashes as ((((a*31+b)*31+c)*31+d)*31+e), in the same order that equals
        // compares them; int overflow simply wraps.
        int result = conversationId.hashCode();
        result = result * 31 + change.hashCode();
        result = result * 31 + groupName.hashCode();
        result = result * 31 + actorDisplayName.hashCode();
        return result * 31 + targetDisplayName.hashCode();
    }

    @Override
    public String toString() {
        return "GroupChangedEvent(conversationId=" + conversationId + ", change=" + change + ", groupName="
                + groupName + ", actorDisplayName=" + actorDisplayName + ", targetDisplayName="
                + targetDisplayName + ")";
    }
}
