/*
 * Immutable holder for the three texts of a delete confirmation. Two copies built from equal texts
 * are equal and hash alike.
 */
package app.pritanix.feature.conversations;

import app.pritanix.core.ui.UiText;


/** The title, body and confirm label of a delete confirmation. */
public final class DeleteCopy {
    public final UiText title;
    public final UiText body;
    public final UiText.Res confirm;

    public DeleteCopy(UiText title, UiText body, UiText.Res confirm) {
        this.title = title;
        this.body = body;
        this.confirm = confirm;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Equal only to another DeleteCopy whose title, body and confirm all match. A null
            // field throws NullPointerException here.
            return (obj instanceof DeleteCopy) && this.title.equals(((DeleteCopy) obj).title) && this.body.equals(((DeleteCopy) obj).body) && this.confirm.equals(((DeleteCopy) obj).confirm);
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Folds title, then body, then confirm with multiplier 31, so equal copies give equal
        // hashes.
        return ((this.body.hashCode() + (this.title.hashCode() * 31)) * 31) + this.confirm.hashCode();
    }

    @Override
    public final String toString() {
        return "DeleteCopy(title=" + this.title + ", body=" + this.body + ", confirm=" + this.confirm + ")";
    }
}
