/*
 * Holds a friend's user id and display name; relationshipType defaults to "FRIEND".
 */
package app.pritanix.domain.friend

data class Friend(
    val userId: String,
    val displayName: String,
    val relationshipType: String = "FRIEND",
)
