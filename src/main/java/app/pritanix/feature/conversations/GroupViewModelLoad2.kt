/*
 * Resolves a UI config, caching it only while the caller's generation is still the provider's
 * current one; when nothing resolves, the provider classifies the result instead.
 */
package app.pritanix.feature.conversations

import com.revenuecat.purchases.common.uiconfig.UiConfigProvider
import com.revenuecat.purchases.common.uiconfig.UiConfigResolution
import com.revenuecat.purchases.common.uiconfig.UiConfigResolution.Found

internal suspend fun resolveConfig(
    provider: UiConfigProvider,
    generation: Int,
): UiConfigResolution {
    val fetched = provider.resolve()
    if (fetched != null) {
        // A stale fetch is still returned as Found but is not cached.
        if (provider.manager.generation.get() == generation) {
            provider.cache.store(generation, fetched)
        }
        return Found(fetched)
    }
    return provider.classifyUnresolved()
}
