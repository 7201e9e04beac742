/*
 * Holds a path, a nullable note id and an update stamp, compared by value.
 */
package app.pritanix.feature.conversations

data class PendingPicture(val noteId: String?, val path: String, val updatedAt: Long)
