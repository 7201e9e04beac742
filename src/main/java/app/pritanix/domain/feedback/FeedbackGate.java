package app.pritanix.domain.feedback;

import java.util.LinkedHashMap;

import kotlin.collections.EmptyList;
import kotlin.random.Random;

/**
 * Pacing state for cues: when each cue and each haptic last played, and the random
 * source for variation.
 */
public final class FeedbackGate {

    /** Nothing to play: no pitch, no volume, no taps. */
    public static final Playback SILENT = new Playback(null, 0.0f, 1.0f, EmptyList.INSTANCE);

    public final Random random;
    /**
     * Keyed per cue, so cues sharing a sound still keep separate entries.
     */
    public final LinkedHashMap<Cue, Long> lastPlayed = new LinkedHashMap<>();
    /**
     * Keyed by pattern, so different cues using one Haptic share a single spacing entry.
     */
    public final LinkedHashMap<Haptic, Long> lastHaptic = new LinkedHashMap<>();

    public FeedbackGate() {
        this.random = Random.Default;
    }
}
