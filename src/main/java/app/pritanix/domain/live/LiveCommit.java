/*
 * Immutable value that ties a PeerIdentity author to a set of mark ids and a set of comment ids,
 * compared field by field.
 */
package app.pritanix.domain.live;

import java.util.Set;

public final class LiveCommit {
    public final PeerIdentity author;
    public final Set<String> markIds;
    public final Set<String> commentIds;

    public LiveCommit(PeerIdentity author, Set<String> markIds, Set<String> commentIds) {
        this.author = author;
        this.markIds = markIds;
        this.commentIds = commentIds;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LiveCommit)) {
            return false;
        }
        LiveCommit other = (LiveCommit) o;
        // Set equality ignores iteration order, so commits with the same author and the same ids
        // in any order are equal, and they share a hash code because Set.hashCode sums the element
        // hashes.
        return this.author.equals(other.author) && this.markIds.equals(other.markIds) && this.commentIds.equals(other.commentIds);
    }

    @Override
    public final int hashCode() {
        return (((this.author.hashCode() * 31) + this.markIds.hashCode()) * 31) + this.commentIds.hashCode();
    }

    @Override
    public final String toString() {
        return "LiveCommit(author=" + this.author + ", markIds=" + this.markIds + ", commentIds=" + this.commentIds + ")";
    }
}
