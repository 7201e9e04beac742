/*
 * Exposes the pending partner-proposal and friend-request flags as flows taken from
 * AppPreferences, and writes the partner-proposal flag into the context's preferences store.
 */
package app.pritanix.data.repository

import androidx.datastore.preferences.core.edit
import app.pritanix.data.preferences.AppPreferences
import app.pritanix.data.preferences.preferencesStore
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AttentionRepositoryImpl @Inject constructor(
  val preferences: AppPreferences,
) {

  val pendingPartnerProposal: Flow<Boolean> = preferences.pendingPartnerProposal
  val pendingFriendRequest: Flow<Boolean> = preferences.pendingFriendRequest

  suspend fun setPendingPartnerProposal(pending: Boolean) {
    // The edit writes only the partner-proposal key; the friend-request flag has no setter here.
    preferences.context.preferencesStore.edit { prefs ->
      prefs[AppPreferences.KEY_PENDING_PARTNER_PROPOSAL] = pending
    }
  }
}
