/*
 * Blends three-channel colours linearly: each channel is a + (b - a) * t, returned in a new array.
 */
package app.pritanix.core.drawing;

public abstract class Ripple$Companion {
    public static double[] mix(double[] a, double[] b, double t) {
        double[] out = new double[3];
        for (int i = 0; i < 3; i++) {
            double from = a[i];
            out[i] = (b[i] - from) * t + from;
        }
        return out;
    }
}
