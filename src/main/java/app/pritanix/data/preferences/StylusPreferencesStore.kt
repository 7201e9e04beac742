package app.pritanix.data.preferences

import javax.inject.Singleton
import javax.inject.Inject
import androidx.datastore.preferences.core.edit

import app.pritanix.domain.drawing.StylusSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * One-shot discovery flags for the stylus experience.
 *
 * Each mark reads the current settings first and writes only when the flag
 * is not set yet.
 */
@Singleton
class StylusPreferencesStore @Inject constructor(val preferences: AppPreferences) {

    val settings: Flow<StylusSettings> = preferences.stylusSettings

    suspend fun markStylusSeen() {
        // The check and the edit are separate steps, so overlapping calls can both write; both
        // write true.
        if (!preferences.stylusSettings.first().stylusSeen) {
            preferences.context.preferencesStore.edit { it[AppPreferences.KEY_STYLUS_SEEN] = true }
        }
    }

    suspend fun markHoverSeen() {
        if (!preferences.stylusSettings.first().hoverSeen) {
            preferences.context.preferencesStore.edit { it[AppPreferences.KEY_STYLUS_HOVER_SEEN] = true }
        }
    }

    suspend fun markButtonSeen() {
        if (!preferences.stylusSettings.first().buttonSeen) {
            preferences.context.preferencesStore.edit { it[AppPreferences.KEY_STYLUS_BUTTON_SEEN] = true }
        }
    }
}
