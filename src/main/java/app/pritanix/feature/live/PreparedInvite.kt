package app.pritanix.feature.live

import app.pritanix.domain.live.IceConfiguration
import app.pritanix.domain.live.LiveInviteBootstrap
import app.pritanix.domain.live.LiveSession

/**
 * bootstrap and session may be null. ice and connection are always present.
 */
internal class PreparedInvite(
    val bootstrap: LiveInviteBootstrap?,
    val session: LiveSession?,
    val ice: IceConfiguration,
    val connection: WebRtcConnection,
)
