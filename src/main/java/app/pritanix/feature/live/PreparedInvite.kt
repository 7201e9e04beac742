package app.pritanix.feature.live

import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveInviteBootstrap
import app.pritanix.domain.live.LiveSession

/**
 * An invitation answered ahead of time: its bootstrap, the session it opens, and the connection
 * already holding the offer.
 */
internal class PreparedInvite(
    val bootstrap: LiveInviteBootstrap,
    val session: LiveSession,
    val ice: IceConfiguration,
    val connection: WebRtcConnection,
)
