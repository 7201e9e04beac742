/*
 * Holds the build's environment id and optional Google web client id, and checks at construction
 * that the shared base URL ends with a slash and uses HTTPS unless the id is LOCAL.
 */
package app.pritanix.core.environment

data class AppEnvironment(
    val id: AppEnvironmentId,
    val googleWebClientId: String?,
) {
    init {
        require(API_BASE_URL.endsWith("/")) { "apiBaseUrl must end with '/' for Retrofit." }
        require(id == AppEnvironmentId.LOCAL || API_BASE_URL.startsWith("https://")) {
            "Only the local development environment may use cleartext HTTP."
        }
    }

    // The base URL is fixed for the build, but still part of the value's identity.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + API_BASE_URL.hashCode()
        return 31 * result + (googleWebClientId?.hashCode() ?: 0)
    }

    override fun toString(): String =
        "AppEnvironment(id=$id, apiBaseUrl=$API_BASE_URL, googleWebClientId=$googleWebClientId)"

    companion object {
        /**
         * This is a getter, so each check, hash and string reads ServiceOrigins.service afresh.
         */
        private val API_BASE_URL: String get() = ServiceOrigins.service
    }
}
