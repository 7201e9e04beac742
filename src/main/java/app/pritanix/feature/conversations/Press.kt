package app.pritanix.feature.conversations

/** How a press ended. */
sealed interface Press {
    /** A quick touch up. */
    data object Tap : Press

    /** The pointer went away, was taken by another gesture or moved sideways. */
    data object Cancelled : Press

    /** A mostly vertical move past the slop; [startY] is the vertical travel when it began. */
    data class Drag(val startY: Float) : Press
}
