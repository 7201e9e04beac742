/*
 * Models the two push signals about a live note session as value classes under one interface.
 * Ended names the session by its conversation id and note id, while Started carries the whole live
 * note. Each class compares, hashes and prints by its fields alone.
 */
package app.pritanix.data.push;
import app.pritanix.domain.note.LiveNote;


/** A push saying a live note started or ended. */
public interface LiveNoteEvent {

    /** A live note session ended. */
    public static final class Ended implements LiveNoteEvent {
        public final String conversationId;
        public final String noteId;

        /**
         * equals and hashCode call methods on both ids, so neither may be null.
         */
        public Ended(String conversationId, String noteId) {
            this.conversationId = conversationId;
            this.noteId = noteId;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof LiveNoteEvent.Ended)) return false;
            LiveNoteEvent.Ended casted = (LiveNoteEvent.Ended) other;
            // Equal only when both the conversation id and the note id match.
            return this.conversationId.equals(casted.conversationId) && this.noteId.equals(casted.noteId);
        }

        @Override
        public int hashCode() {
            // Combines the two hashes with the usual multiplier of 31, so equal events hash alike,
            // and swapping the two ids usually gives a different hash.
            return conversationId.hashCode() * 31 + noteId.hashCode();
        }

        @Override
        public String toString() {
            return "Ended(conversationId=" + conversationId + ", noteId=" + noteId + ")";
        }
    }

    /** A live note session started. */
    public static final class Started implements LiveNoteEvent {
        public final LiveNote note;

        public Started(LiveNote note) {
            this.note = note;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof LiveNoteEvent.Started)) return false;
            // Started events are equal exactly when their notes are equal by LiveNote's own
            // equals.
            return this.note.equals(((LiveNoteEvent.Started) other).note);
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
}
