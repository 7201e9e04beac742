package app.pritanix.feature.live

import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.LiveSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Offers to [member] after 2.5s if it has not offered yet and the session is still the current one.
 */
internal suspend fun LiveSessionController.offerIfUnlinked(
    member: LiveMember,
    session: LiveSession,
    scope: CoroutineScope,
    localDeviceId: String,
    localUserId: String,
    ice: IceConfiguration,
    relayOnly: Boolean,
) {
    val id = member.deviceId
    delay(2500L)
    // Re-check after the wait. If another session became current during the 2.5s, an offer here
    // would target a stale session.
    val stillSession = current?.session?.sessionId == session.sessionId
    // An existing link for this device means no offer is needed.
    if (!links.containsKey(id) && stillSession) {
        log("${id.take(8)} has not offered; offering")
        offerTo(member, session, localDeviceId, localUserId, ice, relayOnly)
    }
}
