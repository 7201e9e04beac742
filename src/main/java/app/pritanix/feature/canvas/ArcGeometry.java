package app.pritanix.feature.canvas;

import kotlin.ranges.RangesKt;

/**
 * The fan's arc, as arithmetic: a circle of [radius] centred horizontally across [width].
 */
public final class ArcGeometry {
    public final float width;
    public final float radius;
    public final float centerX;

    public ArcGeometry(float width, float radius) {
        this.width = width;
        this.radius = radius;
        this.centerX = width / 2f;
    }

    /**
     * The height at [x] of the circle whose top is at [top]; beyond the radius the arc
     * continues as a straight line.
     */
    public float y(float top, float x) {
        float dx = Math.abs(x - centerX);
        float radius = this.radius;
        // At and beyond the radius, the result rises by one per unit of dx. It meets the arc at
        // top + radius when dx equals the radius.
        if (dx >= radius) {
            return dx - radius + (top + radius);
        }
        // At centerX, dx is 0, so this returns top exactly.
        return top + radius - (float) Math.sqrt(radius * radius - dx * dx);
    }

    /**
     * Interpolates from [start] towards 1 by how far [x] lies between [left] and [right], clamped.
     */
    public static float valueFor(float x, float start, float left, float right) {
        // An empty or reversed span returns start, which avoids dividing by zero or by a negative
        // width.
        if (right <= left) return start;
        float fraction = RangesKt.coerceIn((x - left) / (right - left), 0f, 1f);
        // For example, start 0.4 with x halfway gives 0.6 × 0.5 + 0.4 = 0.7.
        return (1f - start) * fraction + start;
    }

    public ArcGeometry(float width) {
        // For example, width 400 gives radius 348 and centerX 200.
        this(width, 0.87f * width);
    }
}
