/*
 * Immutable push payload for a partner request sent to this user, holding the request id and the
 * requester's id and display name. Equality, hashing and toString all take all three fields into
 * account.
 */
package app.pritanix.data.push;

import androidx.annotation.NonNull;

/** Push payload of a partner request sent to this user. */
@SuppressWarnings("all")
public final class PartnerProposedEvent {
  @NonNull public final String requestId;

  @NonNull public final String requesterUserId;

  @NonNull public final String requesterDisplayName;

  public PartnerProposedEvent(@NonNull final String requestId, @NonNull final String requesterUserId, @NonNull final String requesterDisplayName) {
    this.requestId = requestId;
    this.requesterUserId = requesterUserId;
    this.requesterDisplayName = requesterDisplayName;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof PartnerProposedEvent)) return false;
    PartnerProposedEvent that = (PartnerProposedEvent) other;
    // Compares field by field in declaration order and stops at the first mismatch; each field is
    // annotated non-null, so equals is called on them directly.
    return this.requestId.equals(that.requestId) && this.requesterUserId.equals(that.requesterUserId) && this.requesterDisplayName.equals(that.requesterDisplayName);
  }

  @Override
  public int hashCode() {
    // Folds the three string hashes with multiplier 31, so equal events hash alike; field hashes
    // of 2, 0 and 5 give (2*31+0)*31+5 = 1927.
    return ((this.requestId.hashCode() * 31 + this.requesterUserId.hashCode()) * 31 + this.requesterDisplayName.hashCode());
  }

  @Override
  public String toString() {
    return "PartnerProposedEvent(requestId=" + this.requestId + ", requesterUserId=" + this.requesterUserId + ", requesterDisplayName=" + this.requesterDisplayName + ")";
  }
}
