package app.pritanix.feature.live.wire

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * One ordered chunk of a sticker image's bytes: chunk [index] of [count] for the image [imageId].
 */
@Serializable
data class StickerImageChunkDto(
    @ProtoNumber(1) val imageId: String = "",
    @ProtoNumber(2) val index: Int = 0,
    @ProtoNumber(3) val count: Int = 0,
    @ProtoNumber(4) val data: ByteArray = ByteArray(0),
) {
    /**
     * Takes the bytes second, unlike the primary; positional calls passing data before index
     * resolve here and map onto the same fields.
     */
    constructor(
        imageId: String,
        data: ByteArray,
        index: Int,
        count: Int,
    ) : this(imageId, index, count, data)
}
