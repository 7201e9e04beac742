/*
 * Immutable value that pairs a note id with a flag for whether the user wrote it; equality and
 * hashing use both fields.
 */
package app.pritanix.domain.widget;

/**
 * A note a widget shows, and whether the user wrote it.
 */
public final class ShownNote {
    public final String noteId;
    public final boolean byMe;

    public ShownNote(String noteId, boolean byMe) {
        this.noteId = noteId;
        this.byMe = byMe;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShownNote)) return false;
        ShownNote that = (ShownNote) o;
        // noteId must be non-null, since equals and hashCode call methods on it; the same id with
        // different byMe values counts as two different notes.
        return noteId.equals(that.noteId) && byMe == that.byMe;
    }

    @Override
    public int hashCode() {
        int result = noteId.hashCode();
        result = 31 * result + Boolean.hashCode(byMe);
        return result;
    }

    @Override
    public String toString() {
        return "ShownNote(noteId=" + noteId + ", byMe=" + byMe + ")";
    }
}
