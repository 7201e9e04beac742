/*
 * Exposes the session store as a Flow of SecondStageState; each collect call starts its own
 * upstream collection through a SessionStoreSpecialMap1Collector.
 */
package app.pritanix.data.repository

import app.pritanix.data.identity.SessionStoreSpecialMap1
import app.pritanix.data.identity.SessionStoreSpecialMap1Collector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class IdentityRepositoryImplSpecialMap1Alt(
    private val upstream: SessionStoreSpecialMap1,
) : Flow<SecondStageState> {
    override suspend fun collect(collector: FlowCollector<SecondStageState>) {
        // Only the integer differs from the FirstStage mapper, which passes 25.
        upstream.collect(SessionStoreSpecialMap1Collector(collector, 3))
    }
}
