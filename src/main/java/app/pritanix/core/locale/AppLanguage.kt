package app.pritanix.core.locale

/**
 * A language the app can be set to, with its BCP 47 [tag]; [SYSTEM] has none and follows the
 * device.
 */
enum class AppLanguage(val tag: String?) {
    SYSTEM(null),
    ENGLISH("en"),
    CHINESE_TRADITIONAL("zh-Hant"),
}
