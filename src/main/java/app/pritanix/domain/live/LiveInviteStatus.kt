package app.pritanix.domain.live

/** Where a live invite stands, as the backend reports it. */
enum class LiveInviteStatus {
    PENDING,
    ANSWERED,
    DECLINED,
    CANCELLED,
    EXPIRED;

    companion object {
        /** The status named by [value] (any case), or null when there is none. */
        fun from(value: String): LiveInviteStatus? =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
