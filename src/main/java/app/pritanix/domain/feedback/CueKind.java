package app.pritanix.domain.feedback;

/** Two kinds of cue with different loudness: the canvas's responses to drawing, and the
 * app's own cues. */
public enum CueKind {

    /**
     * 0.16666667 is 1/6, so canvas cues sit at a third of the app level of 0.5.
     */
    CANVAS(0.16666667f), APP(0.5f);

    /**
     * A kind's natural loudness before the user's volume is applied.
     */
    public final float level;

    CueKind(final float level) {
        this.level = level;
    }
}
