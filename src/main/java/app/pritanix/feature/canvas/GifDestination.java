package app.pritanix.feature.canvas;

/**
 * Where a rendered GIF goes.
 */
public enum GifDestination {
    /**
     * Declared order fixes ordinals, so reordering changes what ordinal() returns.
     */
    SAVE,
    SHARE
}
