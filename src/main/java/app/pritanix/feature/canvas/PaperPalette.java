package app.pritanix.feature.canvas;

import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * The paper colours, as ARGB ints.
 */
public abstract class PaperPalette {
    /**
     * Holds six entries, so valid indices run 0 to 5.
     */
    public static final List colours = CollectionsKt.listOf(new Integer[]{-15000801, -1, -2878, -2231836, -2299910, -598805});
}
