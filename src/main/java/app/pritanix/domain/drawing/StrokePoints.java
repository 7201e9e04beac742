package app.pritanix.domain.drawing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.math.MathKt;


/**
 * Losslessly packs a stroke's [NormalizedPoint]s into a compact byte blob, and back.
 *
 * The header is the point count and a flags varint. Each point then stores every axis as a
 * zigzag varint *delta* from the previous point ([VarintsKt]). Positions and pressure are
 * quantised to fixed-point grids, and a value is only accepted when it round-trips exactly.
 *
 * A stroke that cannot be packed losslessly — empty, too long, mixed pressure/time presence,
 * or a value that does not round-trip — packs to `null`; a blob that cannot be read unpacks
 * to `null`.
 */
public abstract class StrokePoints {

    /** The longest stroke a blob carries. */
    private static final int MAX_STROKE_POINTS = 100000;

    /** Fixed-point steps per unit for the spatial axes: 2^20. */
    private static final int POSITION_SCALE = 1 << 20;

    /** Fixed-point steps per unit for pressure: 12 bits. */
    private static final int PRESSURE_SCALE = 1 << 12;

    /**
     * The header's hasPressure bit. Set exactly when every point carries pressure — [pack] only
     * succeeds for a uniform list — so this bit is also the pressure presence of every point [unpack]
     * restores.
     */
    private static final int FLAG_HAS_PRESSURE = 0x1;

    /** The header's hasTime bit; as with [FLAG_HAS_PRESSURE], [unpack] gives every point time. */
    private static final int FLAG_HAS_TIME = 0x2;

    /**
     * Serialises [points] to a byte blob, or `null` when they cannot be represented:
     * empty, longer than [MAX_STROKE_POINTS], mixed pressure/time presence, or a position or
     * pressure that does not round-trip on its grid.
     */
    @Nullable
    public static byte[] pack(@NonNull List<NormalizedPoint> points) {
        // Refusing an empty list keeps the header count at least 1, which is the range unpack
        // accepts (1..MAX_STROKE_POINTS).
        if (points.isEmpty() || points.size() > MAX_STROKE_POINTS) {
            return null;
        }
        // The first point sets pressure and time presence for the whole stroke. The header has one
        // bit per axis, so a mixed list cannot be described and is refused.
        final boolean hasPressure = points.get(0).getPressure() != null;
        final boolean hasTime = points.get(0).getTimeOffsetMillis() != null;
        for (final NormalizedPoint point : points) {
            if (point.getPressure() != null != hasPressure || point.getTimeOffsetMillis() != null != hasTime) {
                return null;
            }
        }
        // The initial capacity is about six bytes per point plus four for the header, e.g. 100
        // points → 604; the stream grows if this is short.
        final ByteArrayOutputStream out = new ByteArrayOutputStream(points.size() * 6 + 4);
        // The count goes first and the flags second, the order unpack reads them in.
        VarintsKt.writeVarint_4PLdz1A(points.size(), out);
        VarintsKt.writeVarint_4PLdz1A((hasPressure ? FLAG_HAS_PRESSURE : 0)
                | (hasTime ? FLAG_HAS_TIME : 0), out);
        // The running values start at zero, as in unpack, so the first point's deltas are its
        // absolute steps.
        long px = 0;
        long py = 0;
        long pressure = 0;
        long time = 0;
        for (final NormalizedPoint point : points) {
            final Long x = steps(POSITION_SCALE, point.getX());
            final Long y = steps(POSITION_SCALE, point.getY());
            // Returning here discards the bytes already written; no partial blob escapes.
            if (x == null || y == null) {
                return null;
            }
            VarintsKt.writeSigned(x - px, out);
            VarintsKt.writeSigned(y - py, out);
            // Deltas are taken between quantised steps, not floats, so unpack's running sums
            // reproduce each step exactly.
            px = x;
            py = y;
            if (hasPressure) {
                final Long step = steps(PRESSURE_SCALE, point.getPressure());
                if (step == null) {
                    return null;
                }
                VarintsKt.writeSigned(step - pressure, out);
                pressure = step;
            }
            if (hasTime) {
                // Time is whole milliseconds and is not quantised, so it always round-trips.
                final long millis = point.getTimeOffsetMillis();
                VarintsKt.writeSigned(millis - time, out);
                time = millis;
            }
        }
        return out.toByteArray();
    }

    /**
     * [value] on a [scale] grid only when the round-trip is exact: finite, and reproduced
     * exactly when the step count is divided back by [scale]. Otherwise `null`, so [pack]
     * refuses the whole stroke rather than persist a distorted drawing.
     */
    @Nullable
    public static Long steps(final int scale, final float value) {
        // Written as a negated `<=` so NaN fails too, since every comparison with NaN is false.
        // Infinities exceed Float.MAX_VALUE.
        if (!(Math.abs(value) <= Float.MAX_VALUE)) {
            return null;
        }
        // Example: 0.5 × 2^20 → 524288 steps, and 524288 / 2^20 == 0.5, so it is accepted. 0.1 ×
        // 4096 rounds to 410, and 410 / 4096 ≠ 0.1, so it gives null.
        final long q = MathKt.roundToLong(value * scale);
        return q / (float) scale == value ? q : null;
    }

    /**
     * Restores a point list from [blob], or `null` when it cannot be read.
     *
     * `null` for a truncated blob, trailing bytes, an unknown flag, a count outside
     * 1..[MAX_STROKE_POINTS], or a step outside its range. A returned list always carries points.
     */
    @Nullable
    public static ArrayList<NormalizedPoint> unpack(@NonNull byte[] blob) {
        final VarintReader in = new VarintReader(blob);
        @Nullable final Long countRaw = in.varint();
        if (countRaw == null) {
            return null;
        }
        final long countLong = countRaw.longValue();
        // The raw bits of the unsigned varint are read as a long. A count above Long.MAX_VALUE
        // comes out negative and fails the `< 1` test.
        if (countLong < 1 || countLong > MAX_STROKE_POINTS) {
            return null;
        }
        // The cast cannot truncate, because the count is at most 100000.
        final int count = (int) countLong;
        @Nullable final Long flagsRaw = in.varint();
        // The comparison is unsigned, so a value with the top bit set cannot pass as small.
        // Anything above 0x3 carries an unknown bit.
        if (flagsRaw == null || Long.compareUnsigned(flagsRaw.longValue(), FLAG_HAS_PRESSURE | FLAG_HAS_TIME) > 0) {
            return null;
        }
        final int flags = (int) flagsRaw.longValue();
        final boolean hasPressure = (flags & FLAG_HAS_PRESSURE) != 0;
        final boolean hasTime = (flags & FLAG_HAS_TIME) != 0;
        // The capacity is bounded by the count check above, before anything is allocated.
        final ArrayList<NormalizedPoint> points = new ArrayList<>(count);
        long px = 0;
        long py = 0;
        long pressure = 0;
        long time = 0;
        for (int i = 0; i < count; i++) {
            @Nullable final Long dx = in.signed();
            @Nullable final Long dy = in.signed();
            if (dx == null || dy == null) {
                return null;
            }
            px += dx;
            py += dy;
            // Positions may stray at most four units from the origin.
            if (Math.abs(px) > POSITION_SCALE * 4L || Math.abs(py) > POSITION_SCALE * 4L) {
                return null;
            }
            if (hasPressure) {
                @Nullable final Long dp = in.signed();
                if (dp == null) {
                    return null;
                }
                pressure += dp;
                // Pressure stays within 0..4096 steps, which is 0.0..1.0 after division.
                if (pressure < 0 || pressure > PRESSURE_SCALE) {
                    return null;
                }
            }
            if (hasTime) {
                @Nullable final Long dt = in.signed();
                if (dt == null) {
                    return null;
                }
                time += dt;
                // This range lets the `(int)` cast below keep the value unchanged.
                if (time < 0 || time > Integer.MAX_VALUE) {
                    return null;
                }
            }
            // Positions are bounded by 4 × 2^20 = 2^22 steps, within float's 24-bit significand,
            // so dividing by a power of two and narrowing to float are exact.
            points.add(new NormalizedPoint((float) (px / (double) POSITION_SCALE),
                    (float) (py / (double) POSITION_SCALE),
                    hasPressure ? (float) (pressure / (double) PRESSURE_SCALE) : null,
                    hasTime ? (int) time : null));
        }
        // A list is returned only when the reader has reached the blob's end; leftover bytes
        // reject the blob.
        return in.size == ((byte[]) in.array).length ? points : null;
    }
}
