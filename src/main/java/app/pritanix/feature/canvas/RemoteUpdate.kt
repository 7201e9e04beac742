package app.pritanix.feature.canvas

/** A revision of a note that came in remotely, with the display name of its sender. */
data class RemoteUpdate(
    val noteId: String,
    val revisionId: String,
    val fromDisplayName: String,
)
