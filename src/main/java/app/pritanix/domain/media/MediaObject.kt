package app.pritanix.domain.media

/** The metadata for one media object. */
data class MediaObject(
    val mediaId: String,
    val ownerUserId: String,
    val mimeType: String,
    val size: Long,
    val width: Int,
    val height: Int,
    val sha256: String,
    val createdAt: Long,
)
