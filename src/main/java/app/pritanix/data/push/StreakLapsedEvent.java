/*
 * Immutable push payload reporting that a conversation's exchange streak has lapsed. It holds the
 * conversation id, the peer's display name and the streak length in days, and all three fields
 * take part in equals and hashCode.
 */
package app.pritanix.data.push;

import androidx.annotation.NonNull;

/**
 * Push payload: a conversation's exchange streak lapsed. Carries the peer display name and the
 * streak length.
 */
@SuppressWarnings("all")
public final class StreakLapsedEvent {
  @NonNull public final String conversationId;

  @NonNull public final String peerDisplayName;

  public final int streakDays;

  /**
   * The int streak length is the first parameter even though it is declared last, so constructor
   * arguments run in a different order than the fields.
   */
  public StreakLapsedEvent(final int streakDays, @NonNull final String conversationId, @NonNull final String peerDisplayName) {
    this.conversationId = conversationId;
    this.peerDisplayName = peerDisplayName;
    this.streakDays = streakDays;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof StreakLapsedEvent)) return false;
    StreakLapsedEvent that = (StreakLapsedEvent) other;
    return this.conversationId.equals(that.conversationId) && this.peerDisplayName.equals(that.peerDisplayName) && this.streakDays == that.streakDays;
  }

  @Override
  public int hashCode() {
    // The conversation hash is multiplied by 31 twice and the name hash once, and the streak value
    // is added as is; hashes of 0 and 3 with streakDays 4 give 3*31+4 = 97.
    return ((this.conversationId.hashCode() * 31 + this.peerDisplayName.hashCode()) * 31 + Integer.hashCode(this.streakDays));
  }

  @Override
  public String toString() {
    return "StreakLapsedEvent(conversationId=" + this.conversationId + ", peerDisplayName=" + this.peerDisplayName + ", streakDays=" + this.streakDays + ")";
  }
}
