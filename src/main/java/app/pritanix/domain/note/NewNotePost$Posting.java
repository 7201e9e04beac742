package app.pritanix.domain.note;

/**
 * Has no state, so every instance equals INSTANCE. The constant hashCode agrees with that equals.
 */
public final class NewNotePost$Posting implements NewNotePost {
  public static final NewNotePost$Posting INSTANCE = new NewNotePost$Posting();

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    return o instanceof NewNotePost$Posting;
  }

  @Override
  public final int hashCode() {
    return -1170740875;
  }

  @Override
  public final String toString() {
    return "Posting";
  }
}
