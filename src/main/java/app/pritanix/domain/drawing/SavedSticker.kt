package app.pritanix.domain.drawing

/**
 * A saved sticker.
 *
 * @property localPath Where the sticker's pixels live, or null when there are none yet.
 * @property pending Whether the sticker is still pending.
 */
class SavedSticker(
    val id: String,
    val localPath: String?,
    val createdAt: Long,
    val pending: Boolean,
) {
    /**
     * Every field counts, so two stickers with the same id but different pending or localPath
     * compare unequal.
     */
    override fun equals(other: Any?): Boolean = this === other ||
        other is SavedSticker &&
        id == other.id &&
        localPath == other.localPath &&
        createdAt == other.createdAt &&
        pending == other.pending

    override fun hashCode(): Int =
        31 * (31 * (31 * id.hashCode() + (localPath?.hashCode() ?: 0)) + createdAt.hashCode()) +
            pending.hashCode()

    override fun toString(): String =
        "SavedSticker(id=$id, localPath=$localPath, createdAt=$createdAt, pending=$pending)"
}
