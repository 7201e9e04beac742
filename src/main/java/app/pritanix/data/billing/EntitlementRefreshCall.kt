package app.pritanix.data.billing

import app.pritanix.data.remote.ControlPlaneApi

/**
 * Fetches the entitlements from the control plane, asking it for a forced refresh when
 * [refreshOnly] is set.
 */
internal class EntitlementRefreshCall(
    private val api: ControlPlaneApi,
    private val refreshOnly: Boolean,
) {
    /**
     * Each invocation calls exactly one endpoint; both branches must return a shared type.
     */
    suspend operator fun invoke() =
        if (refreshOnly) api.refreshEntitlements() else api.entitlements()
}
