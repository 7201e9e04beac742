package app.pritanix.domain.feedback;

import androidx.annotation.NonNull;

/**
 * Plays and stops feedback cues.
 */
public interface Feedback {
    /**
     * Each implementation decides what a call produces; NoFeedback produces nothing.
     */
    void play(@NonNull Cue cue);

    /** End the cue in flight, where the cue has a state to release. */
    void stop(@NonNull Cue cue);
}
