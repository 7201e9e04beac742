package app.pritanix.domain.live

/** One ICE server: its URLs and optional credentials. */
internal data class IceServer(
    val urls: List<String>,
    val username: String?,
    val credential: String?,
)
