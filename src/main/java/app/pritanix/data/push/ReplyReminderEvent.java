/*
 * Immutable push payload reminding the user to reply in a conversation. It carries the
 * conversation id, the sender's display name and the current streak length in days. Equality and
 * hashing use all three fields.
 */
package app.pritanix.data.push;

import androidx.annotation.NonNull;

/** Push payload reminding the user to reply in a conversation. */
@SuppressWarnings("all")
public final class ReplyReminderEvent {
  @NonNull public final String conversationId;

  @NonNull public final String senderDisplayName;

  public final int streakDays;

  /**
   * streakDays comes first here, though it is declared last, so callers must pass it as the first
   * argument.
   */
  public ReplyReminderEvent(final int streakDays, @NonNull final String conversationId, @NonNull final String senderDisplayName) {
    this.conversationId = conversationId;
    this.senderDisplayName = senderDisplayName;
    this.streakDays = streakDays;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof ReplyReminderEvent)) return false;
    ReplyReminderEvent that = (ReplyReminderEvent) other;
    return this.conversationId.equals(that.conversationId) && this.senderDisplayName.equals(that.senderDisplayName) && this.streakDays == that.streakDays;
  }

  @Override
  public int hashCode() {
    // For an int, Integer.hashCode returns the value itself; conversation and name hashes of 1 and
    // 1 with streakDays 7 give (31+1)*31+7 = 999.
    return ((this.conversationId.hashCode() * 31 + this.senderDisplayName.hashCode()) * 31 + Integer.hashCode(this.streakDays));
  }

  @Override
  public String toString() {
    return "ReplyReminderEvent(conversationId=" + this.conversationId + ", senderDisplayName=" + this.senderDisplayName + ", streakDays=" + this.streakDays + ")";
  }
}
