package app.pritanix.domain.comment

/** One passively-heard peer on the note's channel. */
public data class LivePeer(
    val userId: String,
    val supportsComments: Boolean,
    val deviceId: String,
)
