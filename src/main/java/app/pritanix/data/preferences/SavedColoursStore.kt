package app.pritanix.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The top-level delegate keeps one DataStore per process for this file.
 */
val Context.colourStore: DataStore<Preferences> by preferencesDataStore(name = "saved_colours")
