/*
 * Hit-tests a normalized point against a stroke, measuring distances in a space where every y is
 * divided by aspectRatio. covers accepts a point that lies within the brush footprint plus slack
 * of some segment of the stroke's polyline. For brushes with a stamp, the point must also lie near
 * some stamp. nearestCentre returns the closest point on that polyline in the same scaled space.
 */
package app.pritanix.domain.drawing;

import java.util.List;

import kotlin.Pair;
import kotlin.ranges.RangesKt;

public abstract class FillTargetingKt {
    /**
     * Half the brush width: stroke width times the brush's width factor, scaled by the dynamics'
     * maximum size but never by less than 1. Width 10, factor 0.5 and maxSize 2 give 10 times 0.5
     * times 2, halved, which is 5.
     */
    public static final float halfFootprint(Stroke stroke) {
        BrushSpec brush = BrushesKt.getBrush(stroke);
        float width = stroke.getWidth() * brush.getWidthFactor();
        return Math.max(1.0f, BrushesKt.getBrush(stroke).getDynamics().maxSize) * width / 2.0f;
    }

    public static final boolean covers(Stroke stroke, NormalizedPoint point, float aspectRatio, float slackPx) {
        List points = stroke.getPoints();
        // A stroke without points covers nothing, and the check returns before any brush lookup.
        if (points.isEmpty()) {
            return false;
        }
        float reach = halfFootprint(stroke) + slackPx;
        float px = point.getX();
        // vertical distances are measured in units of the width
        float py2 = point.getY() / aspectRatio;
        // A single point is treated as a dot whose radius is reach.
        if (points.size() == 1) {
            NormalizedPoint only = (NormalizedPoint) points.get(0);
            if (!((float) Math.hypot(only.getX() - px, (only.getY() / aspectRatio) - py2) <= reach)) {
                return false;
            }
        } else {
            boolean hit = false;
            int last = points.size() - 1;
            for (int i = 0; i < last; i++) {
                NormalizedPoint from = (NormalizedPoint) points.get(i);
                NormalizedPoint to = (NormalizedPoint) points.get(i + 1);
                float sx = from.getX();
                float sy2 = from.getY() / aspectRatio;
                float ex = to.getX();
                float ey2 = to.getY() / aspectRatio;
                // A cheap box test comes first: a segment whose bounds, grown by reach on every
                // side, miss the point skips the projection.
                if (!(px < Math.min(sx, ex) - reach) && !(px > Math.max(sx, ex) + reach) && !(py2 < Math.min(sy2, ey2) - reach) && !(py2 > Math.max(sy2, ey2) + reach)) {
                    float dx = ex - sx;
                    float dy = ey2 - sy2;
                    // projection of the point onto the segment, clamped to its ends
                    float t = (Math.abs(dx) < 1.0E-9f && Math.abs(dy) < 1.0E-9f) ? 0.0f : RangesKt.coerceIn((((py2 - sy2) * dy) + ((px - sx) * dx)) / ((dx * dx) + (dy * dy)), 0.0f, 1.0f);
                    float hx = sx + dx * t;
                    float hy = sy2 + dy * t;
                    if (((float) Math.hypot(px - hx, py2 - hy)) <= reach) {
                        hit = true;
                    }
                }
                if (hit) {
                    break;
                }
            }
            if (!hit) {
                return false;
            }
        }
        // For stamped brushes the polyline test is not enough. Some stamp along the stroke must
        // also lie within half its size plus slack, so points in gaps between stamps are not hits.
        BrushSpec brush = BrushesKt.getBrush(stroke);
        if (brush.getStamp() != null) {
            List stamps = Stamps.along(stroke, brush, aspectRatio);
            boolean reached = false;
            for (Object element : stamps) {
                Stamp stamp = (Stamp) element;
                if (((float) Math.hypot(stamp.x - px, (stamp.y / aspectRatio) - py2)) <= (stamp.size / 2.0f) + slackPx) {
                    reached = true;
                    break;
                }
            }
            if (!reached) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a stroke without points. The returned y stays divided by aspectRatio, so it
     * is in the scaled space rather than in the stroke's own coordinates.
     */
    public static final Pair<Float, Float> nearestCentre(Stroke stroke, NormalizedPoint point, float aspectRatio) {
        List points = stroke.getPoints();
        if (points.isEmpty()) {
            return null;
        }
        float px = point.getX();
        float py2 = point.getY() / aspectRatio;
        if (points.size() == 1) {
            NormalizedPoint only = (NormalizedPoint) points.get(0);
            return new Pair<>(Float.valueOf(only.getX()), Float.valueOf(only.getY() / aspectRatio));
        }
        Pair<Float, Float> best = null;
        float bestD = Float.MAX_VALUE;
        int last = points.size() - 1;
        for (int i = 0; i < last; i++) {
            NormalizedPoint from = (NormalizedPoint) points.get(i);
            NormalizedPoint to = (NormalizedPoint) points.get(i + 1);
            float sx = from.getX();
            float sy2 = from.getY() / aspectRatio;
            float dx = to.getX() - sx;
            float dy = to.getY() / aspectRatio - sy2;
            float t = (Math.abs(dx) < 1.0E-9f && Math.abs(dy) < 1.0E-9f) ? 0.0f : RangesKt.coerceIn((((py2 - sy2) * dy) + ((px - sx) * dx)) / ((dx * dx) + (dy * dy)), 0.0f, 1.0f);
            float cx = sx + dx * t;
            float cy = (dy * t) + sy2;
            float d = (float) Math.hypot(px - cx, py2 - cy);
            // The strict comparison keeps the earliest segment when two are equally close.
            if (d < bestD) {
                best = new Pair<>(Float.valueOf(cx), Float.valueOf(cy));
                bestD = d;
            }
        }
        return best;
    }
}
