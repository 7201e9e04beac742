package app.pritanix.data.push;

import androidx.annotation.NonNull;

import app.pritanix.core.ui.UiText;
import app.pritanix.domain.push.NoteUpdate;
import app.pritanix.domain.widget.WidgetChange;
import app.pritanix.staging.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/** Push descriptor → UI/widget models. No Android framework types. */
@SuppressWarnings({"unchecked", "deprecation", "all"})
public abstract class NoteNotificationsKt {
  /** A blank sender name falls back to a generic word. */
  @NonNull
  public static final UiText nameOrSomeone(@NonNull final String senderDisplayName) {
    String name = null;
    // Whitespace-only names count as blank, so "  " also falls back to the generic word.
    if (!StringsKt.isBlank(senderDisplayName)) {
      name = senderDisplayName;
    }
    if (name != null) {
      return new UiText.Raw(name);
    }
    return new UiText.Res(
        app.pritanix.staging.R.string.common_someone, new java.lang.Object[0]);
  }

  /** The widget refresh a push signal triggers. */
  @NonNull
  public static final WidgetChange pushedChange(@NonNull final String conversationId, @NonNull final String eventType) {
    // The second argument is true only for NEW_NOTE. The last two are always false.
    return new WidgetChange(conversationId, Intrinsics.areEqual(eventType, "NEW_NOTE"), false, false);
  }

  /** The push payload as the note update the model consumes. */
  @NonNull
  public static final NoteUpdate toNoteUpdate(@NonNull final NoteEvent event) {
    // The sender name is copied raw, not passed through nameOrSomeone, so a blank name stays blank
    // here.
    return new NoteUpdate(event.eventType, event.conversationId, event.noteId, event.revisionId, event.senderDisplayName);
  }
}
