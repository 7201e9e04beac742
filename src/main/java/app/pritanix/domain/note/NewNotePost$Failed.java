package app.pritanix.domain.note;

/**
 * reason must be non-null, because hashCode calls reason.hashCode().
 */
public final class NewNotePost$Failed implements NewNotePost {
  public final NewNoteFailure reason;

  public NewNotePost$Failed(NewNoteFailure reason) {
    this.reason = reason;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof NewNotePost$Failed)) return false;
    NewNotePost$Failed other = (NewNotePost$Failed) o;
    // Identity comparison is enough, since reason is an enum constant.
    return reason == other.reason;
  }

  @Override
  public final int hashCode() {
    return reason.hashCode();
  }

  @Override
  public final String toString() {
    return "Failed(reason=" + reason + ")";
  }
}
