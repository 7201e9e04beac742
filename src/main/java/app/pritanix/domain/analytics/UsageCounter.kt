package app.pritanix.domain.analytics

import java.util.Locale

object UsageCounter {

    /**
     * Builds a counter id from [prefix] and [raw]: lowercased, every character outside a-z and 0-9
     * replaced by '_', cut to 24 characters, "other" when nothing is left.
     */
    @JvmStatic
    fun family(prefix: String, raw: String): String {
        // Each character maps to exactly one, so "Déjà Vu!" gives "d_j__vu_" and only an empty raw
        // yields "other".
        val name = raw.lowercase(Locale.ROOT).map { if (it in 'a'..'z' || it in '0'..'9') it else '_' }.joinToString("").take(24)
        return prefix + name.ifEmpty { "other" }
    }
}
