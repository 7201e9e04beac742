package app.pritanix.data.preferences

import android.content.Context

import androidx.datastore.preferences.preferencesDataStore

/** Stored order and active count of the tool wheel. */
internal val Context.toolStore by preferencesDataStore(name = "tool_wheel")
