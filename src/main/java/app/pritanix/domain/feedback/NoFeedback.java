/*
 * A Feedback whose play and stop ignore every cue, so callers can run without any sound or
 * haptics.
 */
package app.pritanix.domain.feedback;

import androidx.annotation.NonNull;

/** A [Feedback] that plays nothing. */
public final class NoFeedback implements Feedback {

    public static final NoFeedback INSTANCE = new NoFeedback();

    @Override
    public void play(@NonNull final Cue cue) {

    }

    @Override
    public void stop(@NonNull final Cue cue) {

    }
}
