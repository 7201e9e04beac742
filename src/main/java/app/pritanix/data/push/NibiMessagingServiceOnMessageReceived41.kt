package app.pritanix.data.push

import app.pritanix.domain.error.AppResult

/** Server reads whose failures are caught rather than thrown. */
internal class NibiMessagingServiceOnMessageReceived41(private val service: NibiMessagingService) {
    suspend fun refreshEntitlements(): Result<AppResult<*>> = runCatching {
        service.entitlements.refreshResult()
    }

    /** Re-reads the relationships; the outcome is ignored. */
    suspend fun fetchRelationships(): Unit = runCatching {
        service.invitations.relationships()
    }.let { }

    /**
     * Same call as refreshConversations, but here the caller gets the outcome.
     */
    suspend fun fetchConversations(): Result<AppResult<*>> = runCatching {
        service.conversations.conversations()
    }

    /** Re-reads the conversations; the outcome is ignored. */
    suspend fun refreshConversations(): Unit = runCatching {
        service.conversations.conversations()
    }.let { }

    /**
     * A failure to set the flag is swallowed, so callers cannot tell whether it was set.
     */
    suspend fun markPartnerProposal(): Unit = runCatching {
        service.attention.setPendingPartnerProposal(true)
    }.let { }
}
