package app.pritanix.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// Single DataStore instance per process — creating a second one for the same file
// throws IllegalStateException.
internal val Context.preferencesStore: DataStore<Preferences> by preferencesDataStore(name = "nibi_preferences")
