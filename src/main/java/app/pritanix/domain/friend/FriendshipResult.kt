/*
 * Names the other user and says whether the two were already friends.
 */
package app.pritanix.domain.friend

data class FriendshipResult(val alreadyFriends: Boolean, val otherUserId: String, val otherDisplayName: String)
