/*
 * Immutable push payload for an accepted partner request, holding the request id and the peer's id
 * and display name; two events are equal only when all three strings match.
 */
package app.pritanix.data.push;

import androidx.annotation.NonNull;

/** Push payload of an accepted partner request. */
@SuppressWarnings("all")
public final class PartnerAcceptedEvent {
  @NonNull public final String requestId;

  @NonNull public final String peerUserId;

  @NonNull public final String peerDisplayName;

  public PartnerAcceptedEvent(@NonNull final String requestId, @NonNull final String peerUserId, @NonNull final String peerDisplayName) {
    this.requestId = requestId;
    this.peerUserId = peerUserId;
    this.peerDisplayName = peerDisplayName;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof PartnerAcceptedEvent)) return false;
    PartnerAcceptedEvent that = (PartnerAcceptedEvent) other;
    return this.requestId.equals(that.requestId) && this.peerUserId.equals(that.peerUserId) && this.peerDisplayName.equals(that.peerDisplayName);
  }

  @Override
  public int hashCode() {
    // Combines the three field hashes with multiplier 31, wrapping on int overflow; field hashes
    // of 1, 2 and 3 give (1*31+2)*31+3 = 1026.
    return ((this.requestId.hashCode() * 31 + this.peerUserId.hashCode()) * 31 + this.peerDisplayName.hashCode());
  }

  @Override
  public String toString() {
    return "PartnerAcceptedEvent(requestId=" + this.requestId + ", peerUserId=" + this.peerUserId + ", peerDisplayName=" + this.peerDisplayName + ")";
  }
}
