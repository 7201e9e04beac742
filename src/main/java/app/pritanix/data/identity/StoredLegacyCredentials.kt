/*
 * Reads a legacy device id from the stored credential and wipes preference data through both
 * injected stores.
 */
package app.pritanix.data.identity

import androidx.datastore.preferences.core.edit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads the legacy device id and clears stored legacy credentials.
 */
@Singleton
internal class StoredLegacyCredentials @Inject constructor(
  private val credentials: CredentialStore,
  private val accountSessions: AccountSessionStore,
) {
  /**
   * A credential with no dot is returned whole, and one with a leading dot gives null.
   */
  suspend fun legacyDeviceId(): String? =
    credentials.current()?.substringBefore('.')?.takeIf { it.isNotEmpty() }

  suspend fun clear() {
    // Each wipe has its own runCatching, so a failure here never skips the next one.
    runCatching { credentials.context.credentialStore.edit { it.clear() } }
    runCatching { accountSessions.context.credentialStore.edit { it.clear() } }
  }
}
