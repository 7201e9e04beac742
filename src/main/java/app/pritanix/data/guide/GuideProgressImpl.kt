package app.pritanix.data.guide

import androidx.datastore.preferences.core.edit
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.preferencesStore
import app.pritanix.domain.guide.Guide
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import javax.inject.Inject
import javax.inject.Singleton

/** Which guides this phone has seen, stored by name in the app preferences. */
@Singleton
class GuideProgressImpl @Inject constructor(private val preferences: AppPreferences) {

    /** The guides seen so far; a stored name no guide has any more is skipped. */
    val seen: Flow<Set<Guide>> = preferences.guidesSeen.map { names -> Guide.entries.filter { it.name in names }.toSet() }

    /** Marks [guide] seen for good; marking it again changes nothing. */
    suspend fun markSeen(guide: Guide) {
        preferences.context.preferencesStore.edit {
            it[AppPreferences.KEY_GUIDES_SEEN] = (it[AppPreferences.KEY_GUIDES_SEEN] ?: emptySet()) + guide.name
        }
    }
}
