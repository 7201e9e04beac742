/*
 * Runs session chores for the main view model, each on the owning repository's own io context via
 * withContext: clearing terms, refreshing entitlements, signing out, announcing reader capability
 * and, for Play builds, scheduling a sync. The two identity helpers cast the interface to
 * IdentityRepositoryImpl to reach that context, so any other implementation makes them throw
 * ClassCastException.
 */
package app.pritanix

import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.identity.TermsRepositoryImpl
import app.pritanix.data.repository.IdentityRepositoryImpl
import app.pritanix.domain.identity.IdentityRepository
import kotlinx.coroutines.withContext

internal suspend fun clearTerms(terms: TermsRepositoryImpl) =
    withContext(terms.io) { terms.clearTermsTask() }

internal suspend fun refreshEntitlementsNow(entitlements: EntitlementRepositoryImpl) =
    withContext(entitlements.io) { entitlements.refresh() }

internal suspend fun refreshEntitlementsIfStale(entitlements: EntitlementRepositoryImpl) {
    // Entitlements older than five minutes are refreshed.
    val expired = System.currentTimeMillis() - entitlements.readAt >= 300_000L
    if (expired) withContext(entitlements.io) { entitlements.refresh() }
}

internal suspend fun scheduleSyncIf(model: MainViewModel, byPlay: Boolean) {
    // Non-Play builds schedule nothing here.
    if (byPlay) model.pushTokenScheduler.scheduleSync()
}

internal suspend fun signOutIdentity(identityRepository: IdentityRepository) {
    val impl = identityRepository as IdentityRepositoryImpl
    withContext(impl.io) { impl.signOutTask() }
}

internal suspend fun announceReaderCapability(identityRepository: IdentityRepository) {
    val impl = identityRepository as IdentityRepositoryImpl
    withContext(impl.io) { impl.announceReaderCapabilityForThisPhone() }
}
