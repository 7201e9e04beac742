/*
 * Runs caught server reads from NibiMessagingServiceOnMessageReceived41 under a timeout, with a
 * fresh reader made for each call.
 */
package app.pritanix.data.push

import app.pritanix.domain.error.AppResult
import kotlinx.coroutines.withTimeoutOrNull

/** Server refreshes bounded to 8 seconds; each yields null when the time runs out. */
internal class NibiMessagingServiceOnMessageReceived11(private val service: NibiMessagingService) {
    /**
     * There are three outcomes: null on timeout, a failed Result if the read threw, and otherwise
     * the read's value.
     */
    suspend fun refreshEntitlementsWithTimeout(): Result<AppResult<*>>? =
        withTimeoutOrNull(8000L) {
            NibiMessagingServiceOnMessageReceived41(service).refreshEntitlements()
        }

    suspend fun fetchConversationsWithTimeout(): Result<AppResult<*>>? =
        withTimeoutOrNull(8000L) {
            NibiMessagingServiceOnMessageReceived41(service).fetchConversations()
        }

    /**
     * This call has no timeout and no catching, so enrollment exceptions reach the caller.
     */
    suspend fun enrollSession() = service.session.enrollment()
}
