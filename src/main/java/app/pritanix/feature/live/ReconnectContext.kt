package app.pritanix.feature.live

import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveSession
import kotlinx.coroutines.CoroutineScope

/**
 * What a dropped link is rebuilt with: the scope and window of the running session, this device,
 * and the ICE servers and relay setting it was started with.
 */
internal class ReconnectContext(
    val scope: CoroutineScope,
    val session: LiveSession,
    val localDeviceId: String,
    val localUserId: String,
    val ice: IceConfiguration,
    val relayOnly: Boolean,
)
