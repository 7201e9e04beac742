package app.pritanix.data.billing

import androidx.datastore.preferences.core.edit
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.repository.appResultOf
import app.pritanix.domain.billing.ArtistStatus
import app.pritanix.domain.error.AppResult
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Reads the account entitlement from the control plane.
 */
@Singleton
class EntitlementRepositoryImpl @Inject constructor(
    private val api: ControlPlaneApi,
    private val preferences: AppPreferences,
    @Named("io") internal val io: CoroutineDispatcher,
) {
    /**
     * Volatile makes a write on one thread visible to reads on others, but does not make
     * read-then-write updates atomic.
     */
    @Volatile
    internal var readAt: Long = 0L

    /**
     * Artist access, read from the stored preference ("true;5000" is active until 5000, "true;"
     * active with no expiry). Unknown or unreadable counts as no access.
     */
    val artist: Flow<ArtistStatus> = preferences.artist
        .map { stored ->
            stored?.split(';')?.takeIf { it.size == 2 && it[0] == "true" }?.let {
                val since = it[1].takeIf(String::isNotEmpty)
                val sinceMillis = since?.toLongOrNull()
                if (since != null && sinceMillis == null) null else ArtistStatus(true, sinceMillis)
            } ?: ArtistStatus.NONE
        }

    /** Reads the entitlement ([refreshOnly]: asks the server to recheck the store first) and stores it. */
    private suspend fun load(refreshOnly: Boolean): AppResult<ArtistStatus> = appResultOf(io) {
        val artist = EntitlementRefreshCall(api, refreshOnly)().artist
        preferences.context.preferencesStore.edit {
            it[AppPreferences.KEY_ARTIST] = "${artist.active};${artist.expiresAt ?: ""}"
        }
        readAt = System.currentTimeMillis()
        ArtistStatus(artist.active, artist.expiresAt)
    }

    /** Re-reads the stored entitlement; the result reaches callers through [artist]. */
    suspend fun refresh() {
        load(refreshOnly = false)
    }

    /** After a purchase or restore: the server rechecks the store, and the confirmed status is returned. */
    suspend fun refreshResult(): AppResult<ArtistStatus> = load(refreshOnly = true)

    /** Entitlements older than five minutes are refreshed; a clock set backwards skips it. */
    suspend fun refreshIfStale() {
        if (System.currentTimeMillis() - readAt >= STALE_AFTER_MS) withContext(io) { refresh() }
    }

    /** The entitlement as the server now reports it, or null when it cannot be read. */
    suspend fun identify(): ArtistStatus? = (load(refreshOnly = false) as? AppResult.Success)?.value

    private companion object {
        const val STALE_AFTER_MS = 300_000L
    }
}

/** One line for the log: whether Artist is active and until when. */
fun ArtistStatus.asLogLine(): String = "artist active=$active expiresAt=${expiresAt ?: "none"}"
