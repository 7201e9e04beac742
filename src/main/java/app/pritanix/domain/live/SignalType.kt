package app.pritanix.domain.live

/** The kind of a signalling message; sent and read by name. */
enum class SignalType {
    OFFER,
    ANSWER,
    ICE,
    BYE,
}
