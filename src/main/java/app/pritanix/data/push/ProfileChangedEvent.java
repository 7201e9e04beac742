package app.pritanix.data.push;

import androidx.annotation.NonNull;

/**
 * A signal that a user's profile changed. It carries only the user id, no field of the profile
 * itself.
 */
@SuppressWarnings("all")
public final class ProfileChangedEvent {
  @NonNull public final String userId;

  public ProfileChangedEvent(@NonNull final String userId) {
    this.userId = userId;
  }

  /**
   * Equality and hashing depend on userId alone. Two signals for the same user are therefore equal
   * and can be collapsed.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof ProfileChangedEvent)) return false;
    ProfileChangedEvent that = (ProfileChangedEvent) other;
    return this.userId.equals(that.userId);
  }

  @Override
  public int hashCode() {
    return this.userId.hashCode();
  }

  @Override
  public String toString() {
    return "ProfileChangedEvent(userId=" + this.userId + ")";
  }
}
