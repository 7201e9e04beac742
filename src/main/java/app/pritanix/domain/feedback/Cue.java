package app.pritanix.domain.feedback;

import androidx.annotation.NonNull;

/**
 * A named feedback moment: the sound it plays, its haptic pattern, its kind, and how
 * often it may repeat. A call site names a cue; how loud it may be follows from its kind.
 */
public enum Cue {

    // ── The app speaks ────────────────────────────────────────────────────────
    POST_SENT("sfx_post_sent", Haptic.NONE, CueKind.APP, 0),
    /**
     * A cooldown of 0 sets no minimum gap between firings.
     */
    COMMENT_SENT("sfx_comment_sent", Haptic.LIGHT, CueKind.APP, 0),
    /**
     * A 1000 ms cooldown lets this cue fire at most once per second.
     */
    NOTE_ARRIVED("sfx_arrival", Haptic.LIGHT, CueKind.APP, 1000),
    /** You join a live session. */
    LIVE_JOINED("sfx_live_join", Haptic.LIGHT, CueKind.APP, 0),
    /** You leave one. */
    LIVE_LEFT("sfx_live_leave", Haptic.NONE, CueKind.APP, 0),
    STREAK_REPAIRED("sfx_streak_repaired", Haptic.SUCCESS, CueKind.APP, 0),
    PARTNER_ACCEPTED("sfx_partner_accepted", Haptic.SUCCESS, CueKind.APP, 0),
    /**
     * A null sound makes this cue haptic only.
     */
    SWIPE_REACHED(null, Haptic.PLACE, CueKind.APP, 200),
    PHOTO_TAKEN(null, Haptic.SHUTTER, CueKind.APP, 400),
    /**
     * The shortest cooldown here is 30 ms, so rapid ticks are thinned rather than silenced.
     */
    ZOOM_TICK(null, Haptic.SELECTION, CueKind.APP, 30),

    // ── The canvas speaks ─────────────────────────────────────────────────────
    /** The paint bucket spreading colour. */
    FILLED("fill_spread", Haptic.SPREAD, CueKind.CANVAS, 0),
    /** The eraser removing a mark. */
    MARK_ERASED("stroke_delete_pop", Haptic.POP, CueKind.CANVAS, 0, 50, 0.04f),
    INSERTED("canvas_insert", Haptic.PLACE, CueKind.CANVAS, 0),
    FOCUSED("canvas_focus", Haptic.SELECTION, CueKind.CANVAS, 0),
    UNDONE("undo_soft", Haptic.SELECTION, CueKind.CANVAS, 0),
    REDONE("redo_soft", Haptic.SELECTION, CueKind.CANVAS, 0),
    TOOL_CHOSEN("tool_switch", Haptic.SELECTION, CueKind.CANVAS, 80),
    /** The instant a colour is chosen. */
    COLOUR_CHOSEN("colour_switch", Haptic.SELECTION, CueKind.CANVAS, 0),
    FAN_OPENED("fan_open", Haptic.FAN, CueKind.CANVAS, 150),
    FAN_CLOSED("fan_close", Haptic.FAN, CueKind.CANVAS, 150),
    /**
     * This cue shares TOOL_CHOSEN's sound but has its own cue and its own 40 ms cooldown.
     */
    WHEEL_PASSED("tool_switch", Haptic.SELECTION, CueKind.CANVAS, 40),
    ITEM_DELETED("item_delete", Haptic.REMOVE, CueKind.CANVAS, 0),
    DICE_ROLLED("dice_roll", Haptic.ROLL, CueKind.CANVAS, 0),
    CLEAR_BUILDING("clear_buildup", Haptic.LIGHT, CueKind.CANVAS, 0),
    CLEARED("clear_pop", Haptic.BURST, CueKind.CANVAS, 0),
    ;

    /** The sound's resource name, or null for a cue that only taps. */
    public final String sound;

    /** The cue's haptic pattern. */
    @NonNull
    public final Haptic haptic;

    /** What this cue is, which sets how loud it may sound ([CueKind.level]). */
    @NonNull
    public final CueKind kind;

    /** Minimum time between two firings of the same cue. */
    public final int cooldownMillis;

    /** Minimum spacing of this cue's haptics, in milliseconds. */
    public final int hapticSpacingMillis;

    /** How far pitch may wander around neutral. */
    public final float pitchVariation;

    /**
     * Gives no haptic spacing and no pitch variation. Every cue but MARK_ERASED uses this form.
     */
    Cue(String soundName, Haptic haptic, CueKind kind, int cooldownMillis) {
        this(soundName, haptic, kind, cooldownMillis, 0, 0f);
    }

    Cue(String soundName, Haptic haptic, CueKind kind, int cooldownMillis,
        int hapticSpacingMillis, float pitchVariation) {

        this.sound = soundName;
        this.haptic = haptic;
        this.kind = kind;
        this.cooldownMillis = cooldownMillis;
        this.hapticSpacingMillis = hapticSpacingMillis;
        this.pitchVariation = pitchVariation;
    }

}
