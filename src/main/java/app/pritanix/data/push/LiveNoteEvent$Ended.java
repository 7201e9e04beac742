package app.pritanix.data.push;

/** A live note session ended. */
public final class LiveNoteEvent$Ended {
    public final String conversationId;
    public final String noteId;

    public LiveNoteEvent$Ended(String conversationId, String noteId) {
        this.conversationId = conversationId;
        this.noteId = noteId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LiveNoteEvent$Ended)) return false;
        LiveNoteEvent$Ended casted = (LiveNoteEvent$Ended) other;
        return this.conversationId.equals(casted.conversationId) && this.noteId.equals(casted.noteId);
    }

    @Override
    public int hashCode() {
        // Example: conversation "a" (hash 97) and note "b" (hash 98) give 97 * 31 + 98 = 3105.
        return conversationId.hashCode() * 31 + noteId.hashCode();
    }

    @Override
    public String toString() {
        return "Ended(conversationId=" + conversationId + ", noteId=" + noteId + ")";
    }
}
