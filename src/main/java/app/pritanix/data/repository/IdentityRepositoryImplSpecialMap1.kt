package app.pritanix.data.repository

import app.pritanix.data.identity.SessionStoreSpecialMap1
import app.pritanix.data.identity.SessionStoreSpecialMap1Collector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the session store's flow through the mapping collector with id 25. */
internal class IdentityRepositoryImplSpecialMap1(
    private val upstream: SessionStoreSpecialMap1,
) : Flow<FirstStage> {
    override suspend fun collect(collector: FlowCollector<FirstStage>) {
        // Each collect wraps the downstream collector afresh and subscribes upstream again; 25 is
        // passed through as is.
        upstream.collect(SessionStoreSpecialMap1Collector(collector, 25))
    }
}
