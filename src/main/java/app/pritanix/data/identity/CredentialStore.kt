/*
 * Reads the credential saved before enrollment from its own preferences DataStore, kept apart from
 * the app preferences.
 */
package app.pritanix.data.identity

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/**
 * The preferencesDataStore delegate gives one DataStore per process for this file name.
 */
val Context.credentialStore: DataStore<Preferences> by preferencesDataStore(name = "nibi_credentials")

/** The credential of an install from before enrollment: "deviceId.secret". */
class CredentialStore(val context: Context) {
    companion object {
        val KEY_CREDENTIAL = stringPreferencesKey("credential")
    }

    // Reads one snapshot of the store; null when no credential is saved.
    suspend fun current(): String? = context.credentialStore.data.first()[KEY_CREDENTIAL]
}
