package app.pritanix.feature.canvas.stylus

import androidx.datastore.preferences.core.edit
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.domain.stylus.SPenEjectAction

/** Turns the hover preview on or off. */
suspend fun StylusViewModel.setHoverPreview(enabled: Boolean) {
    // DataStore edit is an atomic read-modify-write that suspends until the change is persisted.
    preferences.preferences.context.preferencesStore.edit {
        it[AppPreferences.KEY_STYLUS_HOVER_PREVIEW] = enabled
    }
}

/** Turns the stylus button on or off. */
suspend fun StylusViewModel.setButtonEnabled(enabled: Boolean) {
    preferences.preferences.context.preferencesStore.edit {
        it[AppPreferences.KEY_STYLUS_BUTTON_SHORTCUTS] = enabled
    }
}

/** What ejecting the S Pen does. */
suspend fun StylusViewModel.setEjectAction(action: SPenEjectAction) {
    preferences.preferences.context.preferencesStore.edit {
        it[AppPreferences.KEY_SPEN_EJECT_ACTION] = action.name
    }
}

/** The chat the S Pen eject action opens; null forgets it. */
suspend fun StylusViewModel.setEjectConversation(conversationId: String?) {
    preferences.preferences.context.preferencesStore.edit {
        if (conversationId == null) {
            it.remove(AppPreferences.KEY_SPEN_EJECT_CONVERSATION)
        } else {
            it[AppPreferences.KEY_SPEN_EJECT_CONVERSATION] = conversationId
        }
    }
}
