/*
 * Holds a conversation's minimum revision format version and the time it was fetched.
 */
package app.pritanix.domain.conversation

data class RevisionCompatibility(
    val conversationId: String,
    val minimumRevisionFormatVersion: Int,
    val fetchedAt: Long
) {
    /**
     * Takes the timestamp first and forwards the arguments to the primary constructor.
     */
    constructor(fetchedAt: Long, conversationId: String, minimumRevisionFormatVersion: Int) :
        this(conversationId, minimumRevisionFormatVersion, fetchedAt)
}
