package app.pritanix.billing

/**
 * Build settings the billing code reads. The RevenueCat public key comes from the JVM system property
 * `app.revenuecat.key` (or the environment variable `APP_REVENUECAT_KEY`); unset, it is empty.
 */
object NibiConfig {
    val revenueCatKey: String
        get() = (System.getProperty("app.revenuecat.key") ?: System.getenv("APP_REVENUECAT_KEY")).orEmpty()
}
