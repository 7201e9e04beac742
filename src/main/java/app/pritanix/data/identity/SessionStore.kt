/*
 * Keeps this installation's identity in a Preferences DataStore: an installation id, an enrollment
 * built from three strings, and a reauthentication flag. Every read maps the store's data into a
 * Snapshot and takes the current one. Writes go through edit blocks. An in-memory counter rises
 * when a saved enrollment changes the uid or user id. markNeedsReauthentication sets the flag only
 * if its generation still matches that counter, and saveEnrollment clears it.
 */
package app.pritanix.data.identity

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The delegate yields one DataStore per process for this name, shared by all reads and writes
 * below.
 */
val Context.sessionStore by preferencesDataStore(name = "nibi_identity")

@Singleton
class SessionStore @Inject constructor(@ApplicationContext internal val context: Context) {
    companion object {
        val KEY_INSTALLATION_ID = stringPreferencesKey("installation_id")
        val KEY_UID = stringPreferencesKey("firebase_uid")
        val KEY_USER_ID = stringPreferencesKey("user_id")
        val KEY_DEVICE_ID = stringPreferencesKey("device_id")
        val KEY_NEEDS_REAUTHENTICATION = booleanPreferencesKey("needs_reauthentication")
    }

    data class Snapshot(
        val installationId: String?,
        val enrollment: Enrollment?,
        val needsReauthentication: Boolean
    ) {
        /**
         * Stays true while revoked, since the flag does not clear the stored enrollment.
         */
        val isEnrolled: Boolean get() = enrollment != null
        val revoked: Boolean get() = needsReauthentication
    }

    // Bumped whenever the stored identity changes, so stale reauthentication requests are ignored.
    internal val counter = AtomicLong(0L)
    // Nothing is cached, so each first() call reflects what is stored at that moment.
    internal val snapshots = context.sessionStore.data
        .map { preferences ->
            Snapshot(
                installationId = preferences[KEY_INSTALLATION_ID],
                enrollment = preferences.toEnrollment(),
                needsReauthentication = preferences[KEY_NEEDS_REAUTHENTICATION] == true
            )
        }

    /** The enrolled user's id, null while not enrolled. */
    val session: Flow<String?> = snapshots.map { it.enrollment?.userId }.distinctUntilChanged()

    // When no id is stored, the value is written inside edit only if still absent, so concurrent
    // callers all return whichever id landed first.
    suspend fun installationId(candidate: String? = null): String {
        val existing = snapshots.first().installationId
        if (existing != null) return existing
        val generated = candidate ?: UUID.randomUUID().toString()
        return context.sessionStore.edit {
            if (it[KEY_INSTALLATION_ID] == null) it[KEY_INSTALLATION_ID] = generated
        }[KEY_INSTALLATION_ID] ?: generated
    }

    // Overwrites any existing id unconditionally.
    suspend fun newInstallationId(): String =
        UUID.randomUUID().toString().also { newId ->
            context.sessionStore.edit { it[KEY_INSTALLATION_ID] = newId }
        }

    // Returns null while flagged, whereas lastEnrollment ignores the flag.
    suspend fun enrollment(): Enrollment? =
        snapshots.first().takeUnless { it.needsReauthentication }?.enrollment

    suspend fun lastEnrollment(): Enrollment? = snapshots.first().enrollment

    suspend fun markNeedsReauthentication(generation: Long) {
        // The counter is checked again inside edit, because saveEnrollment may bump it in between.
        // For example, a caller holding 3 sets nothing once a new uid moves the counter to 4.
        if (generation != counter.get() || lastEnrollment() == null) return
        context.sessionStore.edit { preferences ->
            if (generation == counter.get()) preferences[KEY_NEEDS_REAUTHENTICATION] = true
        }
    }

    suspend fun saveEnrollment(enrollment: Enrollment) {
        val previousEnrollment = lastEnrollment()
        // A null previous enrollment also counts as a change. A new deviceId alone does not bump
        // the counter.
        if (
            previousEnrollment?.firebaseUid != enrollment.firebaseUid ||
            previousEnrollment.userId != enrollment.userId
        ) {
            counter.incrementAndGet()
        }
        context.sessionStore.edit { preferences ->
            preferences[KEY_UID] = enrollment.firebaseUid
            preferences[KEY_USER_ID] = enrollment.userId
            preferences[KEY_DEVICE_ID] = enrollment.deviceId
            // Every save clears the flag, even when the identity is unchanged.
            preferences.remove(KEY_NEEDS_REAUTHENTICATION)
        }
    }

    private fun Preferences.toEnrollment(): Enrollment? {
        val uid = this[KEY_UID]
        val user = this[KEY_USER_ID]
        val device = this[KEY_DEVICE_ID]
        // A missing or blank field in any of the three keys means not enrolled.
        if (
            uid.isNullOrBlank() ||
            user.isNullOrBlank() ||
            device.isNullOrBlank()
        ) return null
        return Enrollment(firebaseUid = uid, userId = user, deviceId = device)
    }
}
