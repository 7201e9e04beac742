package app.pritanix.data.push;

import app.pritanix.domain.note.LiveNote;

/** A live note session started. */
public final class LiveNoteEvent$Started {
    public final LiveNote note;

    public LiveNoteEvent$Started(LiveNote note) {
        this.note = note;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LiveNoteEvent$Started)) return false;
        // Delegates to LiveNote's equals, so two events match whenever their notes do.
        return this.note.equals(((LiveNoteEvent$Started) other).note);
    }

    @Override
    public int hashCode() {
        return note.hashCode();
    }

    @Override
    public String toString() {
        return "Started(note=" + note + ")";
    }
}
