/*
 * Keeps locally stored drawing-idea versions in step with the remote control plane, one version
 * per content language, persisted in SharedPreferences. check throttles itself with a stored
 * timestamp, fetches the remote version, and calls the ideas repository's refresh only when that
 * version differs from the stored one. read and write convert between the preference keys and
 * DrawingUpdateState, and a mutex runs checks one at a time.
 */
package app.pritanix.data.repository

import android.content.Context
import android.content.SharedPreferences
import app.pritanix.core.locale.AppLanguages
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.domain.drawing.DrawingUpdateState
import app.pritanix.domain.drawing.DrawingVersions
import app.pritanix.domain.error.AppResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * Five minutes in milliseconds, i.e. 300000.
 */
private const val MinimumCheckInterval = 5L * 60 * 1000

private const val CheckedAtKey = "checked_at"

private const val CheckedLanguageKey = "checked_language"

/**
 * Each language's version is stored under this prefix followed by the language string.
 */
private const val IdeasVersionKeyPrefix = "ideas_"

@Singleton
class DrawingUpdatesImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: ControlPlaneApi,
    private val ideas: DrawingIdeasRepositoryImpl,
    @Named("io") private val io: CoroutineDispatcher,
) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("drawing_updates", Context.MODE_PRIVATE)

    /**
     * Stops overlapping checks from both refreshing and then overwriting each other's saved state.
     */
    private val checking = Mutex()

    suspend fun check(now: Long) {
        withContext(io) {
            checking.withLock {
                val language = AppLanguages.contentLanguage(context)
                var state = read()
                // Example: checked at 1000, now 200000 gives 199000 < 300000, so the check is
                // skipped; a clock moved backwards fails now >= lastChecked and forces a check.
                val lastChecked = state.checkedAt
                // Skip the remote check if this language was checked recently.
                if (
                    lastChecked != null && language == state.checkedLanguage &&
                    now >= lastChecked && now - lastChecked < MinimumCheckInterval
                ) return@withLock

                val versions = try {
                    DrawingVersions(language, api.drawingVersions(language).ideas.version)
                } catch (exception: CancellationException) {
                    throw exception
                } catch (_: Exception) {
                    // Returns without writing, so checkedAt keeps its old value and the next call
                    // retries.
                    return@withLock
                }

                // Also true when no version is stored for this language yet.
                if (versions.ideas != state.ideas[language]) {
                    val result = ideas.refresh()
                    // The version is saved only on success, so a failed refresh is retried once
                    // the interval passes.
                    if (result is AppResult.Success) {
                        state = state.copy(ideas = state.ideas + (language to versions.ideas))
                    }
                }
                write(state.copy(checkedAt = now, checkedLanguage = language))
            }
        }
    }

    /**
     * The -1 default turns an absent timestamp into null, and non-string values under the prefix
     * are dropped.
     */
    fun read(): DrawingUpdateState = DrawingUpdateState(
        checkedAt = preferences.getLong(CheckedAtKey, -1L).takeIf { it >= 0L },
        checkedLanguage = preferences.getString(CheckedLanguageKey, null),
        ideas = preferences.all
            .filterKeys { it.startsWith(IdeasVersionKeyPrefix) }
            .mapKeys { it.key.removePrefix(IdeasVersionKeyPrefix) }
            .mapNotNull { entry -> (entry.value as? String)?.let { entry.key to it } }
            .toMap(),
    )

    /**
     * Only adds or overwrites keys, so null fields leave stored values untouched, and apply()
     * saves asynchronously.
     */
    private fun write(state: DrawingUpdateState) {
        preferences.edit()
            .apply {
                state.checkedAt?.let { putLong(CheckedAtKey, it) }
                state.checkedLanguage?.let { putString(CheckedLanguageKey, it) }
                state.ideas.forEach { (language, version) ->
                    putString("$IdeasVersionKeyPrefix$language", version)
                }
            }
            .apply()
    }
}
