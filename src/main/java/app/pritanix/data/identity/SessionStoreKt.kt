@file:JvmName("SessionStoreKt")

package app.pritanix.data.identity

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * App-wide preferences [DataStore] stored in the `nibi_session` file.
 */
val Context.sessionStore: DataStore<Preferences> by preferencesDataStore(name = "nibi_session")
