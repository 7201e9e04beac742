package app.pritanix.feature.canvas;

import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * The ten canvas colours, as ARGB ints.
 */
public abstract class CanvasPalette {
    /**
     * Holds exactly ten entries, so valid indices run 0 to 9.
     */
    public static final List colors = CollectionsKt.listOf(new Integer[]{-15000801, -1754827, -291840, -141259, -12345273, -14776091, -7461718, -9614271, -1023342, -1});
}
