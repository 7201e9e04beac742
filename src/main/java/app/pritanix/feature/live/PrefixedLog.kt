package app.pritanix.feature.live

/** Logs a message prefixed with "spare" (kind 0) or "invite" (other kinds). */
internal class PrefixedLog(private val owner: LiveSessionController, private val kind: Byte) : (String) -> Unit {
    override fun invoke(message: String) {
        when (kind.toInt()) {
            // Any nonzero kind gives the "invite" prefix.
            0 -> owner.log("spare $message")
            else -> owner.log("invite $message")
        }
    }
}
