package app.pritanix.domain.drawing;

import kotlin.Pair;
import kotlin.ranges.RangesKt;

import okio.Buffer$$ExternalSyntheticBUOutline0;

/**
 * A polyline with cumulative arc lengths, used to find points by distance along it.
 */
public final class Stamps$ArcPath {
    public final float[] lengths;
    public final float[] xs;
    public final float[] ys;
    public final float total;

    public Stamps$ArcPath(float[] xs, float[] ys) {
        this.xs = xs;
        this.ys = ys;
        // Cumulative arc length up to each point
        float[] cumulative = new float[xs.length];
        for (int i = 1; i < xs.length; i++) {
            float dx = xs[i] - xs[i - 1];
            float dy = ys[i] - ys[i - 1];
            cumulative[i] = cumulative[i - 1] + ((float) Math.sqrt((dy * dy) + (dx * dx)));
        }
        this.lengths = cumulative;
        // Empty input throws here, so total always refers to a real point.
        if (cumulative.length == 0) {
            Buffer$$ExternalSyntheticBUOutline0.m("Array is empty.");
            throw null;
        }
        this.total = cumulative[cumulative.length - 1];
    }

    /**
     * Distance is clamped to [0, total]. A binary search finds the first segment whose end reaches
     * it, and the point is interpolated inside that segment.
     */
    public final Pair pointAt(float distance) {
        float coerceIn = RangesKt.coerceIn(distance, 0.0f, this.total);
        float[] lengths = this.lengths;
        if (lengths.length == 1) {
            return new Pair(Float.valueOf(this.xs[0]), Float.valueOf(this.ys[0]));
        }
        int lastIndex = lengths.length - 1;
        int i = 1;
        while (i < lastIndex) {
            int mid = (i + lastIndex) >>> 1;
            if (lengths[mid] < coerceIn) {
                i = mid + 1;
            } else {
                lastIndex = mid;
            }
        }
        int prev = i - 1;
        float start = lengths[prev];
        float span = lengths[i] - start;
        // A zero-length segment returns its starting point.
        float fraction = span <= 0.0f ? 0.0f : (coerceIn - start) / span;
        return new Pair(Float.valueOf(((this.xs[i] - this.xs[prev]) * fraction) + this.xs[prev]), Float.valueOf(((this.ys[i] - this.ys[prev]) * fraction) + this.ys[prev]));
    }
}
