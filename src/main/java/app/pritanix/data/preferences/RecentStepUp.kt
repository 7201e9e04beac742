package app.pritanix.data.preferences

import androidx.datastore.preferences.core.booleanPreferencesKey

/** Set while a recent step-up sign-in warned of clock skew; a new enrollment clears it. */
val RECENT_STEPUP_SKEW_WARNING = booleanPreferencesKey("recent_stepup_skew_warning")
