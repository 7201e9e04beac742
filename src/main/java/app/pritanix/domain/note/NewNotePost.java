/*
 * Models a new note's posting outcome with two implementations: Failed carries a NewNoteFailure
 * reason and compares by it, while Posting has one shared instance and compares by type alone.
 */
package app.pritanix.domain.note;

public interface NewNotePost {

    public static final class Failed implements NewNotePost {
      /**
       * Must not be null, since hashCode dereferences it.
       */
      public final NewNoteFailure reason;

      public Failed(NewNoteFailure reason) {
        this.reason = reason;
      }

      @Override
      public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NewNotePost.Failed)) return false;
        NewNotePost.Failed other = (NewNotePost.Failed) o;
        // Enum constants are singletons, so identity comparison here is equality.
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

    public static final class Posting implements NewNotePost {
      public static final NewNotePost.Posting INSTANCE = new Posting();

      @Override
      public final boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof NewNotePost.Posting;
      }

      @Override
      public final int hashCode() {
        // A fixed hash lets every Posting instance, not just INSTANCE, hash alike, which matches
        // equals checking only the type.
        return -1170740875;
      }

      @Override
      public final String toString() {
        return "Posting";
      }
    }
}
