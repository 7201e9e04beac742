package app.pritanix.domain.analytics

/**
 * A usage histogram: the name it is sent under and the lower edge of each bucket, ascending.
 */
enum class UsageHistogram(val wireName: String, val edges: List<Long>) {
    SESSION_SECONDS("session_seconds", listOf(0L, 10L, 30L, 60L, 300L, 900L, 1800L, 3600L)),
    OPEN_DELAY_SECONDS("open_delay_seconds", listOf(0L, 1L, 2L, 5L, 10L, 30L)),
}
