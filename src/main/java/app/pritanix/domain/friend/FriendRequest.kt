/*
 * One friend request's id, direction and status, plus the other user's id and display name.
 */
package app.pritanix.domain.friend

data class FriendRequest(
    val requestId: String,
    val direction: FriendRequestDirection,
    val status: FriendRequestStatus,
    val otherUserId: String,
    val otherDisplayName: String,
)
