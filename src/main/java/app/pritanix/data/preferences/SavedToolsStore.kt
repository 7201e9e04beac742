package app.pritanix.data.preferences

import javax.inject.Singleton
import javax.inject.Inject
import dagger.hilt.android.qualifiers.ApplicationContext
import android.content.Context

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import app.pritanix.domain.drawing.ToolWheelSelection

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class SavedToolsStore @Inject constructor(@ApplicationContext val context: Context) {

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
                displayCount = prefs[ACTIVE],
            )
        }

    /** Moves [id] to [toIndex] in the wheel, as active or resting, in one edit. */
    suspend fun move(id: String, toIndex: Int, active: Boolean) {
        context.toolStore.edit { it.moveTool(id, toIndex, active) }
    }
}

/**
 * Moves [id] to [toIndex] in the stored tool order and saves the result,
 * leaving the stored values untouched when the move yields nothing.
 */
internal fun MutablePreferences.moveTool(
    id: String,
    toIndex: Int,
    active: Boolean,
) {
    // Same comma-joined format that SavedToolsStore.selection reads, so an id containing a comma
    // would split into two ids on the next read.
    val stored = (this[SavedToolsStore.ORDER]?.split(',').orEmpty())
    val current = ToolWheelSelection.arranged(
        ids = stored,
        displayCount = this[SavedToolsStore.ACTIVE],
    )
    // A preset missing from the order is offered after the presets already in it.
    val selection = if (id in current.order || !id.startsWith("preset:")) {
        current
    } else {
        val presets = current.order.filter { it.startsWith("preset:") }
        current.offering(presets + id)
    }
        .moved(id, toIndex, active)
        ?: return
    // Order and active count are written within the same edit, so readers never see one without
    // the other.
    this[SavedToolsStore.ORDER] = selection.order.joinToString(",")
    this[SavedToolsStore.ACTIVE] = selection.activeCount
}
