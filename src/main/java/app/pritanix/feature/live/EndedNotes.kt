package app.pritanix.feature.live

/**
 * Ids of the notes whose live window has ended, oldest first. Callers lock on this object.
 */
internal class EndedNotes {
    val ids = LinkedHashSet<String>()
}
