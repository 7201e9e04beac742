/*
 * Immutable value for a note push, built by the static from method. from checks the event type
 * against EVENT_TYPES and requires a non-blank note id before it creates an instance. Equality,
 * hashing and toString cover all six fields. from always fills those fields with non-null strings,
 * using empty strings for missing optional values.
 */
package app.pritanix.data.push;

import java.util.Map;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * A parsed note push. Only the event types in [EVENT_TYPES] are accepted.
 */
public final class NoteEvent {
    public final String eventType;

    public final String conversationId;
    public final String noteId;
    public final String revisionId;

    public final String senderUserId;
    public final String senderDisplayName;

    /**
     * The constructor checks nothing itself; equals and hashCode call methods on every field, so
     * direct callers must pass non-null strings.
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
        // Folds the six hashes with multiplier 31 in the same field order that equals uses; int
        // overflow simply wraps.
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
     * The four accepted event types. Matching is exact and case-sensitive, so "note_deleted" or a
     * padded " NEW_NOTE" is rejected.
     */
    public static final Set EVENT_TYPES = ArraysKt.toSet(new String[] { "NEW_NOTE", "NOTE_MODIFIED", "NOTE_DELETED", "REVISION_REMOVED" });

    /**
     * Builds a [NoteEvent] from push data. Returns null for an unknown event type or a missing or blank
     * note id; other missing fields become empty strings.
     */
    public static NoteEvent from(Map map) {
        String eventType = (String) map.get("eventType");
        // A missing or unlisted eventType goes straight to the null result without reading any
        // other key.
        if (eventType != null && NoteEvent.EVENT_TYPES.contains(eventType)) {
            String noteId = (String) map.get("noteId");
            if (noteId != null) {
                // A blank id counts as missing: a noteId of "   " gives null, just as an absent
                // one does.
                if (StringsKt.isBlank(noteId)) {
                    noteId = null;
                }
                if (noteId != null) {
                    // Optional values fall back to "". A map holding only eventType NOTE_MODIFIED
                    // and noteId "n7" therefore yields a NoteEvent whose other four fields are
                    // empty strings.
                    String conversationId = (String) map.get("conversationId");
                    if (conversationId == null) {
                        conversationId = "";
                    }
                    String rawRevisionId = (String) map.get("revisionId");
                    String revisionId = rawRevisionId == null ? "" : rawRevisionId;
                    String senderUserId = (String) map.get("senderUserId");
                    if (senderUserId == null) {
                        senderUserId = "";
                    }
                    String senderDisplayName = (String) map.get("senderDisplayName");
                    return new NoteEvent(eventType, conversationId, noteId, revisionId, senderUserId, senderDisplayName == null ? "" : senderDisplayName);
                }
            }
        }
        return null;
    }
}
