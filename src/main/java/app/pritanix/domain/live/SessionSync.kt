package app.pritanix.domain.live

/** A session together with its signals. Equality compares the list in order. */
data class SessionSync(val session: LiveSession, val signals: List<Signal>)
