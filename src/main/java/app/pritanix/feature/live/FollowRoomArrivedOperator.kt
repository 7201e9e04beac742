@file:Suppress("UNCHECKED_CAST")

package app.pritanix.feature.live

import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.RoomEvent

/** Drops any member on the arrived member's device and appends the arrived member. */
class FollowRoomArrivedOperator(@JvmField val event: RoomEvent) : java.util.function.UnaryOperator<Any?> {
    /**
     * Each device keeps at most one member, and the arrived member always goes last. For example,
     * [A on d1, B on d2] plus C arriving on d1 gives [B on d2, C on d1].
     */
    override fun apply(current: Any?): Any? =
        (current as List<LiveMember>)
            .filterNot { it.deviceId == (event as RoomEvent.Arrived).member.deviceId
} + (event as RoomEvent.Arrived).member
}
