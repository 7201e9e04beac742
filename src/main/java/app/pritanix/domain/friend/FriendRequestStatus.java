/*
 * Lists the four states a friend request can be in.
 */
package app.pritanix.domain.friend;

public enum FriendRequestStatus {
    PENDING,
    ACCEPTED,
    DECLINED,
    CANCELLED;

    private FriendRequestStatus() {
    }
}
