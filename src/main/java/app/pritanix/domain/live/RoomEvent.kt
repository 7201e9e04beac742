package app.pritanix.domain.live

/**
 * Something that happened in a live room.
 */
sealed interface RoomEvent {
    /** The room arrived, with who was in it before us. */
    data class Present(val deviceIds: List<String>) : RoomEvent

    /** Someone else joined. */
    data class Arrived(val member: LiveMember) : RoomEvent

    /** Someone else left. */
    data class Left(val deviceId: String, val clean: Boolean) : RoomEvent

    /** A signal was received. */
    data class Received(val signal: Signal) : RoomEvent

    /** The room closed underneath us. */
    data class Closed(val code: Int) : RoomEvent

    /** The relay would not carry something we sent. */
    data class Refused(val code: String, val toDeviceId: String?) : RoomEvent
}
