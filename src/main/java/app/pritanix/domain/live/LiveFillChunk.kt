package app.pritanix.domain.live

/** One chunk of a live region fill. */
data class LiveFillChunk(
    val fillId: String,
    val index: Int,
    val count: Int,
    val data: ByteArray,
)
