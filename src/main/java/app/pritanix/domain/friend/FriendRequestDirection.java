/*
 * Tells whether a friend request is incoming or outgoing.
 */
package app.pritanix.domain.friend;

public enum FriendRequestDirection {
    INCOMING,
    OUTGOING;

    private FriendRequestDirection() {
    }
}
