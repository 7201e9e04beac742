/*
 * Carries one note event with its conversation, note, revision and sender name.
 */
package app.pritanix.domain.push

data class NoteUpdate(
    val eventType: String,
    val conversationId: String,
    val noteId: String,
    val revisionId: String,
    val senderDisplayName: String,
)
