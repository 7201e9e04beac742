/*
 * Room row for one cached invitation, keyed by invitationId. Here revokedAt and url may be null.
 */
package app.pritanix.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "cached_invitations")
public data class CachedInvitationEntity(
  @PrimaryKey
  public val invitationId: String,
  public val relationshipType: String,
  public val expiresAt: Long,
  public val revokedAt: Long?,
  public val acceptanceCount: Int,
  public val url: String?,
)
