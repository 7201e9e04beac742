package app.pritanix.domain.drawing;

import kotlin.Pair;
import kotlin.ranges.RangesKt;

public final class StrokeCurve {
    private StrokeCurve() {
    }

    /**
     * One Catmull-Rom segment through four control points, evaluated by repeated linear blends over
     * the knots.
     */
    public static final class Spline {
        public final double t1;
        public final double t2;
        public final double t3;
        public final double x0;
        public final double x1;
        public final double x2;
        public final double x3;
        public final double y0;
        public final double y1;
        public final double y2;
        public final double y3;

        public Spline(double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.x3 = x3;
            this.y3 = y3;
            // Knots start at 0 for the first point and grow with each chord.
            this.t1 = knot(0.0d, x0, y0, x1, y1);
            this.t2 = knot(this.t1, x1, y1, x2, y2);
            this.t3 = knot(this.t2, x2, y2, x3, y3);
        }

        public static final Pair<Double, Double> at$blend(double t, double ax, double ay, double bx, double by, double ta, double tb) {
            // Interpolates linearly between A at knot ta and B at knot tb. A t outside [ta, tb]
            // extrapolates.
            double weightA = (tb - t) / (tb - ta);
            double weightB = (t - ta) / (tb - ta);
            return new Pair<>(Double.valueOf((ax * weightA) + (bx * weightB)), Double.valueOf((weightA * ay) + (weightB * by)));
        }

        // Centripetal knot spacing: square root of the chord length
        public static double knot(double previous, double ax, double ay, double bx, double by) {
            // The 1e-6 floor keeps knots strictly increasing, so blends never divide by zero when
            // points coincide.
            return Math.max(Math.sqrt(Math.hypot(bx - ax, by - ay)), 1.0E-6d) + previous;
        }

        // Evaluates the segment between the second and third control point, u in [0, 1]
        public final Pair<Double, Double> at(double u) {
            // Maps u from [0, 1] onto the knot range [t1, t2].
            double t = (u * (this.t2 - this.t1)) + this.t1;
            Pair<Double, Double> a1 = at$blend(t, this.x0, this.y0, this.x1, this.y1, 0.0d, this.t1);
            Pair<Double, Double> a2 = at$blend(t, this.x1, this.y1, this.x2, this.y2, this.t1, this.t2);
            Pair<Double, Double> a3 = at$blend(t, this.x2, this.y2, this.x3, this.y3, this.t2, this.t3);
            // The second level blends over the wider knot spans 0 to t2 and t1 to t3.
            Pair<Double, Double> b1 = at$blend(t, a1.getFirst().doubleValue(), a1.getSecond().doubleValue(), a2.getFirst().doubleValue(), a2.getSecond().doubleValue(), 0.0d, this.t2);
            Pair<Double, Double> b2 = at$blend(t, a2.getFirst().doubleValue(), a2.getSecond().doubleValue(), a3.getFirst().doubleValue(), a3.getSecond().doubleValue(), this.t1, this.t3);
            return at$blend(t, b1.getFirst().doubleValue(), b1.getSecond().doubleValue(), b2.getFirst().doubleValue(), b2.getSecond().doubleValue(), this.t1, this.t2);
        }

        // Distance from the curve point at u to the segment from (ax, ay) to (bx, by)
        public final double driftAt(double u, double ax, double ay, double bx, double by) {
            Pair<Double, Double> at = at(u);
            double px = at.getFirst().doubleValue();
            double py = at.getSecond().doubleValue();
            double dx = bx - ax;
            double dy = by - ay;
            // The projection is clamped to the segment ends. For example, point (1, 1) against (0, 0)
            // to (2, 0) projects at 0.5 and lies 1 away.
            double coerceIn = RangesKt.coerceIn((((py - ay) * dy) + ((px - ax) * dx)) / ((dy * dy) + (dx * dx)), 0.0d, 1.0d);
            return Math.hypot(px - ((dx * coerceIn) + ax), py - ((coerceIn * dy) + ay));
        }
    }
}
