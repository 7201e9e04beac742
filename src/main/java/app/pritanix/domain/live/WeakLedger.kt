package app.pritanix.domain.live

/**
 * The challenge nonces this device has already accepted, as URL-safe unpadded Base64, so a replayed
 * response is refused. Callers share one ledger per device.
 */
class WeakLedger {
    @JvmField val delegate = LinkedHashSet<String>()
}
