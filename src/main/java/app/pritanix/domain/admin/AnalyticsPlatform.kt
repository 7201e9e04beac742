package app.pritanix.domain.admin

/** Which platform's analytics are shown; the backend reads and sends the name. */
enum class AnalyticsPlatform {
    ALL,
    ANDROID,
    IOS,
}
