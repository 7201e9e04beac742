/*
 * Decodes a create-invitation response through kotlinx.serialization.
 */
package app.pritanix.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless all five fields are present.
 */
@Serializable
data class CreateInvitationResponseDto(
  val invitationId: String,
  val relationshipType: String,
  val token: String,
  val url: String,
  val expiresAt: Long,
)
