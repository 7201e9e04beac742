/*
 * Answers whether a conversation is muted by reading a set of ids from a DataStore kept apart from
 * the other preferences; isMuted looks up one snapshot of the mapped set.
 */
package app.pritanix.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal val Context.mutedStore: DataStore<Preferences> by preferencesDataStore(name = "muted_conversations")

/**
 * Ids of muted conversations, kept in their own DataStore.
 */
class MutedConversationsStore @Inject constructor(@ApplicationContext val context: Context) {
  // A missing key reads as an empty set, so nothing counts as muted until ids are stored.
  private val muted: Flow<Set<String>> =
    context.mutedStore.data.map { it[KEY_MUTED] ?: emptySet() }

  // Takes only the current value via first, then checks for an exact id match.
  suspend fun isMuted(conversationId: String): Boolean =
    conversationId in muted.first()

  companion object {
    val KEY_MUTED = stringSetPreferencesKey("muted_conversation_ids")
  }
}
