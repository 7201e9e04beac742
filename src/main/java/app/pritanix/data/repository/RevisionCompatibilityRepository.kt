package app.pritanix.data.repository

/** The lowest revision format a conversation's members can read, as last fetched. */
interface RevisionCompatibilityRepository {
    /** The cached floor for [conversationId] while it is fresh at [now], else null. */
    suspend fun usableFloor(conversationId: String, now: Long): Int?
}
