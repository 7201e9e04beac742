package app.pritanix.data.preferences

import javax.inject.Singleton
import javax.inject.Inject
import dagger.hilt.android.qualifiers.ApplicationContext
import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import app.pritanix.domain.drawing.StylusSettings
import app.pritanix.domain.feedback.FeedbackSettings
import app.pritanix.domain.stylus.SPenEjectAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Wraps user-facing preferences.
 * Uses Jetpack DataStore (Preferences) so reads/writes never block the UI thread.
 */
@Singleton
class AppPreferences @Inject constructor(@ApplicationContext val context: Context) {

    /**
     * The seen flags default to false and the two feature toggles to true; an eject action name
     * that matches no entry reads as null. DataStore re-emits on any key change, so this can emit
     * an equal value.
     */
    val stylusSettings: Flow<StylusSettings> = context.preferencesStore.data
        .map { preferences ->
            StylusSettings(
                stylusSeen = preferences[KEY_STYLUS_SEEN] ?: false,
                hoverSeen = preferences[KEY_STYLUS_HOVER_SEEN] ?: false,
                buttonSeen = preferences[KEY_STYLUS_BUTTON_SEEN] ?: false,
                hoverPreview = preferences[KEY_STYLUS_HOVER_PREVIEW] ?: true,
                buttonShortcuts = preferences[KEY_STYLUS_BUTTON_SHORTCUTS] ?: true,
                ejectAction = preferences[KEY_SPEN_EJECT_ACTION]?.let { name -> SPenEjectAction.entries.firstOrNull { it.name == name } },
                ejectConversationId = preferences[KEY_SPEN_EJECT_CONVERSATION],
            )
        }
    /**
     * The sound and vibration toggles default to on, and volume and strength to 1. Stored floats
     * are returned as written.
     */
    val feedbackSettings: Flow<FeedbackSettings> = context.preferencesStore.data
        .map { preferences ->
            FeedbackSettings(
                preferences[KEY_CANVAS_SOUNDS] ?: true,
                preferences[KEY_APP_SOUNDS] ?: true,
                preferences[KEY_VIBRATION] ?: true,
                preferences[KEY_FEEDBACK_VOLUME] ?: 1f,
                preferences[KEY_VIBRATION_STRENGTH] ?: 1f,
            )
        }
    /** Names of the guides already shown. */
    val guidesSeen: Flow<Set<String>> = context.preferencesStore.data
        .map { it[KEY_GUIDES_SEEN] ?: emptySet() }
    val termsAccepted: Flow<Boolean> = context.preferencesStore.data
        .map { it[KEY_TERMS_ACCEPTED] ?: false }
    /** The stored usage-sharing preference; null until it has been set. */
    val usageSharing: Flow<Boolean?> = context.preferencesStore.data
        .map { it[KEY_USAGE_SHARING] }
    /** Whether an erase is still owed after usage sharing was turned off. */
    val usageEraseOwed: Flow<Boolean> = context.preferencesStore.data
        .map { it[KEY_USAGE_ERASE_OWED] ?: false }
    /** The FCM token last recorded as submitted, with the time it was submitted. */
    val fcmTokenSubmission: Flow<FcmTokenSubmission?> = context.preferencesStore.data
        .map { preferences ->
            val token = preferences[KEY_FCM_TOKEN] ?: return@map null
            // A missing timestamp reads as 0L. The whole value is null only when no token is
            // stored.
            FcmTokenSubmission(token, preferences[KEY_FCM_TOKEN_AT] ?: 0L)
        }
    /**
     * Absent flags read false, so a pending state exists only after it is written true.
     */
    val pendingPartnerProposal: Flow<Boolean> = context.preferencesStore.data
        .map { it[KEY_PENDING_PARTNER_PROPOSAL] ?: false }
    val pendingFriendRequest: Flow<Boolean> = context.preferencesStore.data
        .map { it[KEY_PENDING_FRIEND_REQUEST] ?: false }
    /** Cached device list as JSON (parsed where the list is consumed). */
    val devicesJson: Flow<String?> = context.preferencesStore.data
        .map { it[KEY_DEVICES_JSON] }
    /** The stored artist name, once recorded. */
    val artist: Flow<String?> = context.preferencesStore.data
        .map { it[KEY_ARTIST] }

    /**
     * Record the usage-sharing preference. Turning it off marks an erase as owed
     * if sharing was on before or an erase was already owed; turning it on clears it.
     */
    suspend fun setUsageSharingSynced(enabled: Boolean) =
        context.preferencesStore.edit { preferences ->
            preferences[KEY_USAGE_ERASE_OWED] = !enabled &&
                (preferences[KEY_USAGE_SHARING] == true || preferences[KEY_USAGE_ERASE_OWED] == true)
            // The owed flag is computed before usage_sharing is overwritten, so it sees the
            // previous value. For example, sharing on then set off gives owed true; never set then
            // set off gives owed false; setting on always clears it.
            preferences[KEY_USAGE_SHARING] = enabled
        }

    /**
     * Each setter writes one key in its own edit, which suspends until DataStore has persisted the
     * change.
     */
    suspend fun setPendingPartnerProposal(pending: Boolean) =
        context.preferencesStore.edit { it.setPendingPartnerProposalPreference(pending) }
    suspend fun setPendingFriendRequest(pending: Boolean) =
        context.preferencesStore.edit { it.setPendingFriendRequestPreference(pending) }

    suspend fun setStylusHoverPreview(enabled: Boolean) =
        context.preferencesStore.edit { it.setStylusHoverPreviewPreference(enabled) }
    suspend fun setStylusButtonShortcuts(enabled: Boolean) =
        context.preferencesStore.edit { it.setStylusButtonShortcutsPreference(enabled) }
    suspend fun setCanvasSounds(enabled: Boolean) =
        context.preferencesStore.edit { it.setCanvasSoundsPreference(enabled) }

    suspend fun setAppSounds(enabled: Boolean) =
        context.preferencesStore.edit { it.setAppSoundsPreference(enabled) }
    suspend fun setVibration(enabled: Boolean) =
        context.preferencesStore.edit { it.setVibrationPreference(enabled) }

    /**
     * The strings are the stored key names, so changing one leaves existing values under the old
     * name unread.
     */
    companion object {
        private val KEY_ONBOARDING_COMPLETED = booleanPreferencesKey("onboarding_completed")
        /**
         * These keys are not private so the MutablePreferences extensions in this package can
         * write them.
         */
        val KEY_USAGE_SHARING = booleanPreferencesKey("usage_sharing")
        val KEY_TERMS_ACCEPTED = booleanPreferencesKey("terms_accepted")
        val KEY_USAGE_ERASE_OWED = booleanPreferencesKey("usage_erase_owed")
        /**
         * The token and its time live under separate keys, and fcmTokenSubmission tolerates the
         * time being absent.
         */
        val KEY_FCM_TOKEN = stringPreferencesKey("fcm_token_submitted")
        val KEY_FCM_TOKEN_AT = longPreferencesKey("fcm_token_submitted_at")
        val KEY_PENDING_PARTNER_PROPOSAL = booleanPreferencesKey("pending_partner_proposal")
        val KEY_PENDING_FRIEND_REQUEST = booleanPreferencesKey("pending_friend_request")
        val KEY_DEVICES_JSON = stringPreferencesKey("devices_json")
        val KEY_ARTIST = stringPreferencesKey("artist")
        val KEY_GUIDES_SEEN = stringSetPreferencesKey("guides_seen")
        val KEY_STYLUS_SEEN = booleanPreferencesKey("stylus_seen")
        val KEY_STYLUS_HOVER_SEEN = booleanPreferencesKey("stylus_hover_seen")
        val KEY_STYLUS_BUTTON_SEEN = booleanPreferencesKey("stylus_button_seen")
        val KEY_STYLUS_HOVER_PREVIEW = booleanPreferencesKey("stylus_hover_preview")
        val KEY_STYLUS_BUTTON_SHORTCUTS = booleanPreferencesKey("stylus_button_shortcuts")
        val KEY_SPEN_EJECT_ACTION = stringPreferencesKey("spen_eject_action")
        val KEY_CANVAS_SOUNDS = booleanPreferencesKey("canvas_sounds")
        val KEY_APP_SOUNDS = booleanPreferencesKey("app_sounds")
        val KEY_VIBRATION = booleanPreferencesKey("vibration")
        val KEY_FEEDBACK_VOLUME = floatPreferencesKey("feedback_volume")
        val KEY_VIBRATION_STRENGTH = floatPreferencesKey("vibration_strength")
        val KEY_SPEN_EJECT_CONVERSATION = stringPreferencesKey("spen_eject_conversation")
    }
}
