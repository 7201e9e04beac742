package app.pritanix.core.locale

import android.app.LocaleManager
import android.content.Context
import android.os.Build
import java.util.Locale

/** Locale utilities. */
public object AppLanguages {

    /** Base language of the effective app language, or "en" when it is not one the app offers. */
    public fun contentLanguage(context: Context): String {
        // Base languages of the selectable app languages.
        val supported = AppLanguage.entries.mapNotNullTo(HashSet()) { language ->
            // "zh-Hant" -> "zh"
            language.tag?.substringBefore('-')
        }
        // When the override has no tag, the device locale decides instead.
        val preferred = current(context).tag?.substringBefore('-') ?: Locale.getDefault().let { locale ->
            // Traditional Chinese (Hant script, or no script with a TW/HK/MO region) maps to `zh-Hant`.
            if (locale.language == "zh" &&
                (locale.script == "Hant" || locale.script.isEmpty() && locale.country in setOf("TW", "HK", "MO"))
            ) {
                "zh-Hant"
            } else {
                locale.language
            }
        }.substringBefore('-')
        // An unsupported language falls back to "en" rather than passing through.
        return preferred.takeIf { it in supported } ?: "en"
    }

    /** The current app language override, or [AppLanguage.SYSTEM] when none matches. */
    public fun current(context: Context): AppLanguage {
        // From API 33 the platform holds per-app locales; older versions read a tag kept in shared
        // preferences.
        val tag = if (Build.VERSION.SDK_INT >= 33) {
            // The list is empty when no per-app locale is set, and only its first locale counts.
            context.getSystemService(LocaleManager::class.java)
                ?.applicationLocales
                ?.takeIf { !it.isEmpty }
                ?.get(0)
                ?.toLanguageTag()
        } else {
            context.getSharedPreferences("app_language", Context.MODE_PRIVATE).getString("tag", null)
        }
        // A missing or unknown tag yields SYSTEM. Entries without a tag never match.
        return AppLanguage.entries.firstOrNull { it.tag != null && it.tag == tag } ?: AppLanguage.SYSTEM
    }
}
