package app.pritanix.data.preferences

import android.content.Context

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import app.pritanix.domain.drawing.ToolWheelSelection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SavedToolsStore(val context: Context) {

    companion object {
        val ORDER = stringPreferencesKey("order")
        val ACTIVE = intPreferencesKey("active")
    }

    /**
     * A missing order reads as an empty id list, and a missing active count is passed on as null.
     */
    val selection: Flow<ToolWheelSelection> =
        context.toolStore.data.map { prefs ->
            ToolWheelSelection.arranged(
                ids = prefs[ORDER]?.split(',').orEmpty(),
                activeCount = prefs[ACTIVE],
            )
        }
}
