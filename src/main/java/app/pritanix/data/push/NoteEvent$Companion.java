/*
 * Static parser that turns push data into a NoteEvent, using the same rules as NoteEvent.from but
 * typed to HashMap. For example, eventType NEW_NOTE with noteId "n1" and no other keys gives a
 * NoteEvent with four empty strings. An eventType of "new_note" gives null, because the match is
 * case-sensitive.
 */
package app.pritanix.data.push;

import java.util.HashMap;

import kotlin.text.StringsKt;

/**
 * Builds a [NoteEvent] from push data. Returns null for an unknown event type or a missing or blank
 * note id; other missing fields become empty strings.
 */
public abstract class NoteEvent$Companion {
    public static NoteEvent from(HashMap map) {
        // Each value is cast to String, so a non-String value under any key that is read throws
        // ClassCastException instead of producing null.
        String eventType = (String) map.get("eventType");
        if (eventType != null && NoteEvent.EVENT_TYPES.contains(eventType)) {
            String noteId = (String) map.get("noteId");
            if (noteId != null) {
                if (StringsKt.isBlank(noteId)) {
                    noteId = null;
                }
                if (noteId != null) {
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
