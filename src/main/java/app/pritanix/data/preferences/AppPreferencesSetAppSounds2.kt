/*
 * Holds the record type for a submitted FCM token and single-key writers that the AppPreferences
 * setters run inside a DataStore edit block. Each writer stores its argument under one boolean
 * key, so the change is committed together with the rest of that edit.
 */
package app.pritanix.data.preferences

import androidx.datastore.preferences.core.MutablePreferences
import app.pritanix.data.preferences.AppPreferences.Companion.KEY_APP_SOUNDS
import app.pritanix.data.preferences.AppPreferences.Companion.KEY_CANVAS_SOUNDS
import app.pritanix.data.preferences.AppPreferences.Companion.KEY_PENDING_FRIEND_REQUEST
import app.pritanix.data.preferences.AppPreferences.Companion.KEY_PENDING_PARTNER_PROPOSAL
import app.pritanix.data.preferences.AppPreferences.Companion.KEY_STYLUS_BUTTON_SHORTCUTS
import app.pritanix.data.preferences.AppPreferences.Companion.KEY_STYLUS_HOVER_PREVIEW
import app.pritanix.data.preferences.AppPreferences.Companion.KEY_VIBRATION

/**
 * Built by AppPreferences.fcmTokenSubmission only when a token is stored; submittedAtMillis is 0
 * if no time was saved with it.
 */
data class FcmTokenSubmission(
    val token: String,
    val submittedAtMillis: Long,
)

/**
 * A written false stays stored, so readers no longer fall back to their default of true.
 */
internal fun MutablePreferences.setAppSoundsPreference(enabled: Boolean) {
    this[KEY_APP_SOUNDS] = enabled
}

internal fun MutablePreferences.setCanvasSoundsPreference(enabled: Boolean) {
    this[KEY_CANVAS_SOUNDS] = enabled
}

internal fun MutablePreferences.setPendingFriendRequestPreference(pending: Boolean) {
    this[KEY_PENDING_FRIEND_REQUEST] = pending
}

internal fun MutablePreferences.setPendingPartnerProposalPreference(pending: Boolean) {
    this[KEY_PENDING_PARTNER_PROPOSAL] = pending
}

internal fun MutablePreferences.setStylusButtonShortcutsPreference(enabled: Boolean) {
    this[KEY_STYLUS_BUTTON_SHORTCUTS] = enabled
}

internal fun MutablePreferences.setStylusHoverPreviewPreference(enabled: Boolean) {
    this[KEY_STYLUS_HOVER_PREVIEW] = enabled
}

internal fun MutablePreferences.setVibrationPreference(enabled: Boolean) {
    this[KEY_VIBRATION] = enabled
}
