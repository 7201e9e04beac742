/*
 * Identifies a note and its revision by id, with an update timestamp.
 */
package app.pritanix.domain.conversation

data class LatestNote(val noteId: String, val revisionId: String, val updatedAt: Long)
