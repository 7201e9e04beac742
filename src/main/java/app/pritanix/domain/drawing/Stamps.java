/*
 * Turns a stroke's sampled points into a list of brush stamps spaced along its path. along copies
 * the points into arrays with y divided by the aspect, and takes each point's pressure from
 * recorded data or from smoothed drawing speed. It then seeds a noise source from a hash of the
 * stroke id and walks each segment, placing stamps at pressure-dependent spacing. Each placement
 * goes through along$press, which draws four noise values and appends one Stamp. ArcPath is built
 * only for stamps that follow the stroke; it maps an arc-length distance back to a point so
 * along$press can work out a heading.
 */
package app.pritanix.domain.drawing;


import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;

import kotlin.ranges.RangesKt;

public abstract class Stamps {
    /**
     * Appends one stamp at (x, y), a point in aspect-scaled space, with size, rotation and opacity
     * taken from pressure, the brush dynamics and four noise rolls.
     */
    public static final void along$press(StrokeNoise strokeNoise, float width, DynamicsSpec dynamicsSpec, StampSpec.Procedural stamp, ArrayList<Stamp> stamps, float invAspect, ArcPath arcPath, float lookBack, float x, float y, float dirX, float dirY, float pressure, float distance) {
        // The four rolls are drawn in a fixed order for every stamp, so reordering them changes
        // every stroke's output for the same seed.
        float scatterRoll = strokeNoise.next();
        float angleRoll = strokeNoise.next();
        float sizeRoll = strokeNoise.next();
        float flowRoll = strokeNoise.next();
        float minSize = dynamicsSpec.minSize;
        // Pressure blends linearly from minSize to maxSize, scaled by width: with min 0.2, max 1,
        // pressure 0.5 and width 0.01, baseSize is (0.8*0.5+0.2)*0.01 = 0.006.
        float baseSize = (((dynamicsSpec.maxSize - minSize) * pressure) + minSize) * width;
        // If a roll lies in [-1, 1], (roll+1)/2 maps it to [0, 1], so jitter only shrinks the
        // stamp, by at most sizeJitter: with jitter 0.5 and roll 0, 0.006 becomes 0.0045.
        float size = (1.0f - (((sizeRoll + 1.0f) * stamp.sizeJitter) / 2.0f)) * baseSize;
        float offset = stamp.scatter * size * scatterRoll;
        // Scatter moves the stamp sideways, perpendicular to the stroke direction
        float stampX = x - (dirY * offset);
        // Dividing by invAspect undoes the y scaling applied in along, so stamps come out in the
        // stroke's original coordinates.
        float stampY = ((offset * dirX) + y) / invAspect;
        float angle = (stamp.angleJitterDegrees * angleRoll) + stamp.angleDegrees;
        float heading = 0.0f;
        if (arcPath != null) {
            // Near the start of the stroke, the window is moved forward to end at lookBack (or at
            // the path's end if shorter), so early stamps still get a heading from a real span of
            // path.
            float at = distance < lookBack ? Math.min(lookBack, arcPath.total) : distance;
            Pair behind = arcPath.pointAt(Math.max(0.0f, at - lookBack));
            float behindX = ((Number) behind.getFirst()).floatValue();
            float behindY = ((Number) behind.getSecond()).floatValue();
            Pair ahead = arcPath.pointAt(at);
            float aheadX = ((Number) ahead.getFirst()).floatValue();
            float aheadY = ((Number) ahead.getSecond()).floatValue();
            float dx = aheadX - behindX;
            float dy = aheadY - behindY;
            // A zero-length window falls back to the segment direction passed in; the heading is
            // measured in degrees in the aspect-scaled space.
            heading = (float) ((dy * dy) + (dx * dx) > 0.0f ? Math.toDegrees((float) Math.atan2(dy, dx)) : Math.toDegrees((float) Math.atan2(dirY, dirX)));
        }
        float rotation = angle + heading;
        float flow = stamp.flow;
        float minFlow = dynamicsSpec.minFlow;
        float baseFlow = (((dynamicsSpec.maxFlow - minFlow) * pressure) + minFlow) * flow;
        // Flow jitter works like size jitter, lowering opacity from its pressure-blended base.
        float opacity = (1.0f - (((flowRoll + 1.0f) * stamp.flowJitter) / 2.0f)) * baseFlow;
        stamps.add(new Stamp(stampX, stampY, size, rotation, opacity, distance));
    }

    /**
     * Returns an empty list when the brush has no procedural stamp or the stroke has no points.
     */
    public static List<Stamp> along(Stroke stroke, BrushSpec brushSpec, float aspect) {
        StampSpec.Procedural stamp = brushSpec.getStamp();
        if (stamp == null) {
            return Collections.emptyList();
        }
        float spacing = stamp.spacing;
        List<NormalizedPoint> points = stroke.getPoints();
        if (points.isEmpty()) {
            return Collections.emptyList();
        }
        // y values are divided by the aspect, so lengths, speeds and spacing are measured in a
        // space where both axes have the same scale.
        float invAspect = 1.0f / aspect;
        int size = points.size();
        float[] xs = new float[size];
        for (int i = 0; i < size; i++) {
            xs[i] = points.get(i).getX();
        }
        int ySize = points.size();
        float[] ys = new float[ySize];
        for (int i = 0; i < ySize; i++) {
            ys[i] = points.get(i).getY() * invAspect;
        }
        float width = stroke.getWidth() * brushSpec.getWidthFactor();
        DynamicsSpec dynamicsSpec = brushSpec.getDynamics();
        int pressureCount = points.size();
        float[] pressures = new float[pressureCount];
        for (int i = 0; i < pressureCount; i++) {
            pressures[i] = 0.5f;
        }
        float sizeRange = (dynamicsSpec.maxSize - dynamicsSpec.minSize) * width;
        float maxTaper = dynamicsSpec.maxTaper;
        // taperPerLength is zero, which turns off the pressure change limit below, unless both
        // maxTaper and the size range are positive.
        float taperPerLength = (!(maxTaper > 0.0f) || !(sizeRange > 0.0f)) ? 0.0f : maxTaper / sizeRange;
        float lastPressure = -1.0f;
        float smoothedSpeed = -1.0f;
        for (int i = 0; i < size; i++) {
            Float pressure = points.get(i).getPressure();
            if (pressure != null) {
                pressures[i] = RangesKt.coerceIn(pressure.floatValue(), 0.0f, 1.0f);
            } else {
                // Without pressure data, derive it from the drawing speed
                int prev = i == 0 ? 0 : i - 1;
                // Point 0 measures speed over the first segment (points 0 to 1); every later point
                // uses the segment ending at it. With one point, next is 1 and the pressure stays
                // at 0.5.
                int next = i == 0 ? 1 : i;
                if (next < points.size()) {
                    Integer prevTime = points.get(prev).getTimeOffsetMillis();
                    if (prevTime != null) {
                        int prevMillis = prevTime.intValue();
                        Integer nextTime = points.get(next).getTimeOffsetMillis();
                        if (nextTime != null) {
                            int elapsed = nextTime.intValue() - prevMillis;
                            if (elapsed > 0) {
                                float dx = xs[next] - xs[prev];
                                float dy = ys[next] - ys[prev];
                                // Speed is in distance units per second, since elapsed is in
                                // milliseconds.
                                float speed = (((float) Math.sqrt((dy * dy) + (dx * dx))) * 1000.0f) / elapsed;
                                float settle = dynamicsSpec.speedSettleMillis;
                                // Exponential smoothing weight: with elapsed 16 ms and settle 16
                                // ms, alpha is 1 - e^-1, about 0.63; a settle of zero or less uses
                                // a fixed 0.3.
                                float alpha = settle > 0.0f ? 1.0f - ((float) Math.exp((-elapsed) / settle)) : 0.3f;
                                // A negative smoothedSpeed means no speed yet, so the first
                                // measured speed is used as is.
                                smoothedSpeed = smoothedSpeed < 0.0f ? speed : ((speed - smoothedSpeed) * alpha) + smoothedSpeed;
                            }
                            // When elapsed is not positive, the previous smoothed speed is reused;
                            // before any speed exists the point keeps its default 0.5.
                            if (smoothedSpeed >= 0.0f) {
                                float value = RangesKt.coerceIn(smoothedSpeed / dynamicsSpec.fastSpeed, 0.0f, 1.0f);
                                int ordinal = dynamicsSpec.speed.ordinal();
                                // Ordinal 0 inverts the value, so faster strokes give lower
                                // pressure; ordinal 1 keeps it; any other ordinal throws.
                                if (ordinal != 0) {
                                    if (ordinal != 1) {
                                        throw new NoWhenBranchMatchedException();
                                    }
                                } else {
                                    value = 1.0f - value;
                                }
                                // Limit how fast the pressure may change along the stroke
                                if (taperPerLength > 0.0f && lastPressure >= 0.0f && i > 0) {
                                    float stepX = xs[i] - xs[i - 1];
                                    float stepY = ys[i] - ys[i - 1];
                                    float limit = ((float) Math.sqrt((stepY * stepY) + (stepX * stepX))) * taperPerLength;
                                    // With lastPressure 0.6 and limit 0.05, the value is clamped
                                    // to [0.55, 0.65]; lastPressure is only updated by
                                    // speed-derived points, not by recorded pressure.
                                    value = RangesKt.coerceIn(value, lastPressure - limit, lastPressure + limit);
                                }
                                pressures[i] = value;
                                lastPressure = value;
                            }
                        }
                    }
                }
            }
        }
        String strokeId = stroke.getStrokeId();
        // FNV-1a hash of the stroke id seeds the noise
        int hash = -2128831035;
        for (byte b : strokeId.getBytes(StandardCharsets.UTF_8)) {
            hash = (hash ^ (b & 255)) * 16777619;
        }
        // A hash of zero is swapped for a fixed nonzero seed; the same stroke id always yields the
        // same seed.
        StrokeNoise strokeNoise = new StrokeNoise(hash == 0 ? -1640531527 : hash);
        ArrayList<Stamp> stamps = new ArrayList<>();
        // Without an ArcPath the heading stays 0, so rotation is just the stamp's own angle plus
        // jitter.
        ArcPath arcPath = stamp.followsStroke ? new ArcPath(xs, ys) : null;
        // The heading window is three widths long but never under 0.01: width 0.002 gives 0.006,
        // raised to 0.01.
        float lookBack = Math.max(3.0f * width, 0.01f);
        int first = 1;
        float firstLength = -1.0f;
        // Finds the first point that differs from point 0 to set the starting direction; if all
        // points coincide, the direction defaults to (1, 0).
        while (first < size) {
            float dx = xs[first] - xs[0];
            float dy = ys[first] - ys[0];
            firstLength = (float) Math.sqrt((dy * dy) + (dx * dx));
            if (firstLength > 0.0f) {
                break;
            }
            first++;
        }
        Pair pair = firstLength > 0.0f ? new Pair(Float.valueOf((xs[first] - xs[0]) / firstLength), Float.valueOf((ys[first] - ys[0]) / firstLength)) : new Pair(Float.valueOf(1.0f), Float.valueOf(0.0f));
        float dirX = ((Number) pair.getFirst()).floatValue();
        float dirY = ((Number) pair.getSecond()).floatValue();
        // The first stamp is always placed at point 0 with distance 0, even for a one-point
        // stroke.
        along$press(strokeNoise, width, dynamicsSpec, stamp, stamps, invAspect, arcPath, lookBack, xs[0], ys[0], dirX, dirY, pressures[0], 0.0f);
        float maxSize = dynamicsSpec.maxSize;
        float minSize = dynamicsSpec.minSize;
        // Spacing is the stamp size at that pressure times spacing, floored at 0.0005: min 0.2,
        // max 1, pressure 0.5, spacing 0.25 and width 0.01 give 0.6*0.0025 = 0.0015.
        float step = Math.max((((maxSize - minSize) * pressures[0]) + minSize) * (spacing * width), 0.0005f);
        float distance = 0.0f;
        for (int i = 1; i < size; i++) {
            float dx = xs[i] - xs[i - 1];
            float dy = ys[i] - ys[i - 1];
            float segment = (float) Math.sqrt((dy * dy) + (dx * dx));
            // Zero-length segments are skipped, since they would divide by zero and add no
            // distance.
            if (segment != 0.0f) {
                float unitX = dx / segment;
                float unitY = dy / segment;
                float travelled = 0.0f;
                while (true) {
                    float remaining = segment - travelled;
                    if (!(remaining >= step)) {
                        distance += segment;
                        // The leftover carries into the next segment: a step of 0.0015 over a
                        // 0.001 segment leaves a step of 0.0005 into the next one, keeping even
                        // spacing across point boundaries.
                        step -= remaining;
                        break;
                    }
                    // Caps the number of stamps per stroke
                    if (stamps.size() >= 100000) {
                        // The stamps placed so far are returned as a partial result.
                        return stamps;
                    }
                    travelled += step;
                    float t = travelled / segment;
                    float from = pressures[i - 1];
                    float lerp = ((pressures[i] - from) * t) + from;
                    // Position and pressure are interpolated linearly within the segment, and
                    // distance is the arc length from the stroke start.
                    along$press(strokeNoise, width, dynamicsSpec, stamp, stamps, invAspect, arcPath, lookBack, (dx * t) + xs[i - 1], (t * dy) + ys[i - 1], unitX, unitY, lerp, distance + travelled);
                    // The next gap is sized from this stamp's interpolated pressure.
                    step = Math.max((((maxSize - minSize) * lerp) + minSize) * (spacing * width), 0.0005f);
                }
            }
        }
        return stamps;
    }

    /**
     * Keeps the points, stored without copying, alongside their cumulative arc lengths so a
     * distance along the path can be turned into a point.
     */
    public static final class ArcPath {
        public final float[] lengths;
        public final float[] xs;
        public final float[] ys;
        public final float total;

        public ArcPath(float[] xs, float[] ys) {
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
            // Empty input throws; along never builds one from an empty stroke because it returns
            // early.
            if (cumulative.length == 0) {
                throw new NoSuchElementException("Array is empty.");
            }
            this.total = cumulative[cumulative.length - 1];
        }

        /**
         * Clamps the distance to [0, total], binary searches for the first index i of at least 1
         * whose cumulative length reaches it, then interpolates between points i-1 and i. For
         * lengths [0, 1, 3] and distance 2, i is 2 and fraction 0.5, giving the midpoint of points
         * 1 and 2.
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
            // A zero span from repeated points gives fraction 0 rather than dividing by zero.
            float fraction = span <= 0.0f ? 0.0f : (coerceIn - start) / span;
            return new Pair(Float.valueOf(((this.xs[i] - this.xs[prev]) * fraction) + this.xs[prev]), Float.valueOf(((this.ys[i] - this.ys[prev]) * fraction) + this.ys[prev]));
        }
    }
}
