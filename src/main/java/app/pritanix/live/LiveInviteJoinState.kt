/*
 * Holds the state of joining a Live invite: still joining, ready, or unavailable.
 */
package app.pritanix.live

sealed interface LiveInviteJoinState {
    data object Joining : LiveInviteJoinState
    data class Ready(val conversationId: String, val noteId: String) : LiveInviteJoinState
    /**
     * Message holds a string resource id for either an ended or a failed join.
     */
    data class Unavailable(val message: Int) : LiveInviteJoinState
}
