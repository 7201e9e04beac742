package app.pritanix.core.environment

/**
 * Where the backend lives. The JVM system property `app.backend.url` (or, failing that, the
 * environment variable `APP_BACKEND_URL`) points every origin at one server, e.g. the local
 * replacement in `stubs/` at `http://127.0.0.1:<port>/`; unset, each keeps the staging host.
 * Read on each access, so a server started at run time is honoured by objects built after it.
 */
object ServiceOrigins {
    const val PROPERTY = "app.backend.url"
    const val VARIABLE = "APP_BACKEND_URL"

    private fun override(): String? =
        (System.getProperty(PROPERTY) ?: System.getenv(VARIABLE))
            ?.trim()?.takeIf { it.isNotEmpty() }
            ?.let { if (it.endsWith("/")) it else "$it/" }

    /** The control-plane API (Retrofit base URL, account mails, health). */
    val service: String get() = override() ?: "https://staging.service.example/"

    /** The origin whose requests carry the ID token and device id. */
    val app: String get() = override() ?: "https://staging.app.example/"

    /** The live room sockets. */
    val live: String get() = override() ?: "https://staging.live.example/"
}
