package app.pritanix.domain.billing

/**
 * What the gateway reports about the Artist perk. [expiresAt] is the term's end in epoch
 * millis; null means no expiry.
 */
public class ArtistStatus(
    public val active: Boolean,
    public val expiresAt: Long?,
) {
    /**
     * Expiry is exclusive: at nowMillis equal to expiresAt the perk is already off. A null
     * expiresAt never lapses while active holds.
     */
    public fun activeAt(nowMillis: Long): Boolean =
        active && (expiresAt == null || expiresAt > nowMillis)

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ArtistStatus) return false

        if (active != other.active) return false
        if (expiresAt != other.expiresAt) return false

        return true
    }

    public override fun hashCode(): Int {
        var result = active.hashCode()
        result = 31 * result + (expiresAt?.hashCode() ?: 0)
        return result
    }

    public override fun toString(): String {
        return "ArtistStatus(active=$active, expiresAt=$expiresAt)"
    }

    public companion object {
        /**
         * Inactive with no expiry, so activeAt is false for every time.
         */
        public val NONE: ArtistStatus = ArtistStatus(active = false, expiresAt = null)
    }
}
