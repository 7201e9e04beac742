package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

// Request body for cancelling a live invite. `reason` defaults to "aborted"
// and is only written when it differs from the default or defaults are encoded.

@Serializable
data class CancelLiveInviteRequestDto(
    val reason: String = "aborted",
)
