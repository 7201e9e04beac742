/*
 * Carries a live-invite request body for kotlinx.serialization encoding.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Callers must pass offer and noteId, even as null; properties left at their defaults are omitted
 * when encodeDefaults is off.
 */
@Serializable
data class CreateLiveInviteRequestDto(
  val roomId: String? = null,
  val noteId: String?,
  val offer: String,
  val candidates: List<String> = emptyList(),
  val toDeviceId: String? = null,
)
