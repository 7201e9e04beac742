package app.pritanix.data.push;

import java.util.Set;

import kotlin.collections.ArraysKt;

/**
 * A parsed note push. Only the event types in [EVENT_TYPES] are accepted.
 */
public final class NoteEvent {
    public final String eventType;

    public final String conversationId;
    public final String noteId;
    /**
     * Empty string, not null, when the push carried no revisionId.
     */
    public final String revisionId;

    public final String senderUserId;
    public final String senderDisplayName;

    /**
     * Every argument must be non-null, because equals and hashCode call methods on each field.
     */
    public NoteEvent(String eventType, String conversationId, String noteId, String revisionId, String senderUserId, String senderDisplayName) {
        this.eventType = eventType;
        this.conversationId = conversationId;
        this.noteId = noteId;
        this.revisionId = revisionId;
        this.senderUserId = senderUserId;
        this.senderDisplayName = senderDisplayName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NoteEvent)) return false;
        NoteEvent casted = (NoteEvent) other;
        return this.eventType.equals(casted.eventType) && this.conversationId.equals(casted.conversationId)
                && this.noteId.equals(casted.noteId) && this.revisionId.equals(casted.revisionId)
                && this.senderUserId.equals(casted.senderUserId)
                && this.senderDisplayName.equals(casted.senderDisplayName);
    }

    @Override
    public int hashCode() {
        int result = eventType.hashCode();
        result = result * 31 + conversationId.hashCode();
        result = result * 31 + noteId.hashCode();
        result = result * 31 + revisionId.hashCode();
        result = result * 31 + senderUserId.hashCode();
        return result * 31 + senderDisplayName.hashCode();
    }

    @Override
    public String toString() {
        return "NoteEvent(eventType=" + eventType + ", conversationId=" + conversationId + ", noteId=" + noteId
                + ", revisionId=" + revisionId + ", senderUserId=" + senderUserId + ", senderDisplayName="
                + senderDisplayName + ")";
    }

    /**
     * Matched exactly and case-sensitively, so "new_note" is rejected.
     */
    public static final Set EVENT_TYPES = ArraysKt.toSet(new String[] { "NEW_NOTE", "NOTE_MODIFIED", "NOTE_DELETED", "REVISION_REMOVED" });
}
