package app.pritanix.data.billing

import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.remote.ControlPlaneApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Reads the account entitlement from the control plane.
 */
class EntitlementRepositoryImpl(
    private val api: ControlPlaneApi,
    private val preferences: AppPreferences,
    private val io: CoroutineDispatcher,
) {
    /**
     * Volatile makes a write on one thread visible to reads on others, but does not make
     * read-then-write updates atomic.
     */
    @Volatile
    private var readAt: Long = 0L

    /** Artist access, read from the stored preference. Unknown counts as no access. */
    val artist: Flow<Boolean> = preferences.artist
        .map { it == true }

}
