package app.pritanix.feature.canvas.stylus

import androidx.datastore.preferences.core.edit
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.preferencesStore

/** Turns the hover preview on or off. */
suspend fun StylusViewModel.setHoverPreview(enabled: Boolean) {
    // DataStore edit is an atomic read-modify-write that suspends until the change is persisted.
    preferences.preferences.context.preferencesStore.edit {
        it[AppPreferences.HOVER_PREVIEW] = enabled
    }
}

/** Turns the stylus button on or off. */
suspend fun StylusViewModel.setButtonEnabled(enabled: Boolean) {
    preferences.preferences.context.preferencesStore.edit {
        it[AppPreferences.BUTTON_ENABLED] = enabled
    }
}
