/*
 * Checks whether a stroke's glitter color list is acceptable for its tool, version and main color.
 * An empty list always passes. A non-empty list passes only for the glitter tool at version 2 or
 * later, and only if its size, distinctness, alpha and first color all check out.
 */
package app.pritanix.domain.drawing;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class StrokeKt {
    // Glitter colors must be 2 to 5 distinct opaque colors, the first matching the stroke color
    public static final boolean validGlitterColors(Tool tool, int version, int color, List<Integer> colors) {
        // An empty list is valid for any tool and version.
        if (!colors.isEmpty()) {
            // A non-empty list for any other tool, or for a version below 2, is rejected.
            if (tool == Tool.GLITTER && version >= 2) {
                int size = colors.size();
                if (2 <= size && size < 6) {
                    Iterable iterable = (Iterable) colors;
                    if (CollectionsKt.distinct(iterable).size() == colors.size()) {
                        if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                            Iterator it = iterable.iterator();
                            while (it.hasNext()) {
                                // The top byte is the alpha channel, so only fully opaque colors
                                // pass.
                                if ((((Number) it.next()).intValue() >>> 24) != 255) {
                                    return false;
                                }
                            }
                        }
                        // Only the low 24 color bits are compared, so the first color 0xFFFF0000
                        // matches a stroke color of 0x80FF0000.
                        if ((((Number) CollectionsKt.first((List) colors)).intValue() & 0xffffff) == (0xffffff & color)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }
}
