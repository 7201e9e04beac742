/*
 * Uploads recorded usage days and settles any owed erase of server-side analytics. The order is
 * fixed: an owed erase must succeed before anything is uploaded, and upload happens only while
 * sharing is on. Closed days too old to keep are forgotten locally. The rest go out in batches,
 * and each batch is forgotten only after the server accepts it or rejects it as unfixable. A false
 * result means some work is left for a later run.
 */
package app.pritanix.data.analytics

import android.content.Context
import android.os.Build

import androidx.datastore.preferences.core.edit

import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.AnalyticsDayDto
import app.pritanix.data.remote.dto.AnalyticsDaysDto
import app.pritanix.domain.analytics.UsageDay

import java.io.IOException
import java.net.HttpURLConnection
import java.time.LocalDate

import kotlinx.coroutines.flow.first

import retrofit2.HttpException
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class UsageReporter @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: ControlPlaneApi,
    private val preferences: AppPreferences,
    private val recorder: UsageRecorderImpl,
) {
    /**
     * Returns false only when the erase or a batch send needs retrying, and true otherwise. For
     * example, 70 sendable days go out as batches of 31, 31 and 8. If the second batch fails, the
     * first 31 are already forgotten and the other 39 stay stored.
     */
    suspend fun run(today: LocalDate): Boolean {
        if (preferences.usageEraseOwed.first()) {
            // Nothing is sent while an erase is still owed, so data is never uploaded after the
            // user asked for it to be deleted.
            if (!eraseSent()) return false
        }
        // Sharing that is off or unset counts as done. The closed days are left stored.
        if (preferences.usageSharing.first() != true) return true
        // Days past the retention window are dropped locally without being sent.
        val (stale, sendable) =
            recorder.closedDays().partition { LocalDate.parse(it.day).isBefore(today.minusDays(399L)) }
        stale.forEach { recorder.store.forget(it) }
        sendable.chunked(31).forEach { batch ->
            send(batch) ?: return false
            // Days are forgotten only after their batch succeeds, so a retried batch is sent again
            // in full.
            batch.forEach { recorder.store.forget(it) }
        }
        return true
    }

    suspend fun eraseSent(): Boolean =
        try {
            api.deleteAnalytics()
            // The owed flag is cleared only once the delete call returns without throwing, so a
            // failed erase is attempted again on the next run.
            preferences.context.preferencesStore.edit { it[AppPreferences.KEY_USAGE_ERASE_OWED] = false }
            true
        } catch (_: IOException) {
            false
        } catch (_: HttpException) {
            false
        }

    // Returns null when the batch should be kept for a later attempt; rejected batches count as done.
    suspend fun send(days: List<UsageDay>): Unit? =
        try {
            api.sendAnalyticsDays(
                AnalyticsDaysDto(
                    schemaVersion = 1,
                    platform = "ANDROID",
                    appVersion = appVersion(),
                    osVersion = token(Build.VERSION.RELEASE),
                    days = days.map {
                        AnalyticsDayDto(
                            day = it.day,
                            counters = it.counters,
                            gauges = it.gauges,
                            histograms = it.histograms,
                        )
                    },
                ),
            )
            Unit
        } catch (_: IOException) {
            null
        } catch (e: HttpException) {
            // HTTP 400 and 413 are in DROP_CODES and count as done, so the batch is forgotten
            // rather than resent forever. Any other HTTP error keeps it.
            if (e.code() in DROP_CODES) Unit else null
        }

    /**
     * A lookup failure or a null versionName passes null to token, which yields "unknown".
     */
    fun appVersion(): String =
        token(
            try {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (_: Throwable) {
                null
            },
        )

    /**
     * For example, token("14 (beta)") gives "14__beta_". An empty or null input gives "unknown".
     */
    companion object {
        private val DROP_CODES = setOf(HttpURLConnection.HTTP_BAD_REQUEST, HttpURLConnection.HTTP_ENTITY_TOO_LARGE)

        // Keeps at most 32 ASCII letters, digits and "._+-"; every other character becomes '_'.
        @JvmStatic
        fun token(value: String?): String =
            (value ?: "unknown")
                .map { c -> if ((!c.isLetterOrDigit() || c.code >= 0x80) && c !in "._+-") '_' else c }
                .joinToString("")
                .take(32)
                .ifEmpty { "unknown" }
    }
}
