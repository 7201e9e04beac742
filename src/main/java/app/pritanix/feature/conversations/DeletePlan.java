/*
 * Pairs two message lists for one delete: those removed for everyone and those removed only for
 * me. Equality and hash follow both lists' contents.
 */
package app.pritanix.feature.conversations;

import java.util.ArrayList;

/** Which messages are deleted for everyone and which only for me. */
public final class DeletePlan {
    public final ArrayList forEveryone;
    public final ArrayList forMe;

    public DeletePlan(ArrayList forEveryone, ArrayList forMe) {
        this.forEveryone = forEveryone;
        this.forMe = forMe;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof DeletePlan) && this.forEveryone.equals(((DeletePlan) obj).forEveryone) && this.forMe.equals(((DeletePlan) obj).forMe);
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // The forEveryone hash is multiplied by 31 and then forMe's is added. Swapping the two
        // lists therefore usually changes the hash.
        return this.forMe.hashCode() + (this.forEveryone.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "DeletePlan(forEveryone=" + this.forEveryone + ", forMe=" + this.forMe + ")";
    }
}
