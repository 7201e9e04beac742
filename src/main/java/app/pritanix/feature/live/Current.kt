/*
 * Pairs a live session with one device id and one user id.
 */
package app.pritanix.feature.live

import app.pritanix.domain.live.LiveSession

data class Current(
    val session: LiveSession,
    val deviceId: String,
    val userId: String
)
