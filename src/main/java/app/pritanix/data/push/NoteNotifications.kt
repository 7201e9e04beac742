package app.pritanix.data.push

import app.pritanix.core.ui.UiText
import app.pritanix.domain.push.NoteUpdate
import app.pritanix.domain.widget.WidgetChange
import app.pritanix.staging.R

// Push descriptor → UI/widget models. No Android framework types.

/** A blank sender name falls back to a generic word; whitespace-only names count as blank. */
fun nameOrSomeone(senderDisplayName: String): UiText =
    if (senderDisplayName.isNotBlank()) UiText.Raw(senderDisplayName) else UiText.Res(R.string.common_someone)

/** The widget refresh a push signal triggers: a new note only for NEW_NOTE, never by me nor collaborative. */
fun pushedChange(noteId: String, eventType: String): WidgetChange =
    WidgetChange(noteId, eventType == "NEW_NOTE", false, false)

/**
 * The push payload as the note update the model consumes. The sender name is copied raw, not passed
 * through nameOrSomeone, so a blank name stays blank here.
 */
fun NoteEvent.toNoteUpdate(): NoteUpdate =
    NoteUpdate(eventType, conversationId, noteId, revisionId, senderDisplayName)
