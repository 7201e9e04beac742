package app.pritanix.core.drawing;

import kotlin.math.MathKt;

/** Shared colour arithmetic for the frame tones. */
public abstract class FrameTones$Companion {

    /**
     * [f] of the way from [a] to [b], per channel.
     */
    public static float[] mix(float f, float[] a, float[] b) {
        // f of 0 gives a and 1 gives b. f is not clamped, so values outside 0..1 extrapolate and
        // rely on rgb to clamp.
        return new float[]{
                (b[0] - a[0]) * f + a[0],
                (b[1] - a[1]) * f + a[1],
                (b[2] - a[2]) * f + a[2]
        };
    }

    /**
     * [t] packed as an opaque colour, with each channel clamped to 0..255.
     */
    public static int rgb(float[] t) {
        // Alpha is always 0xFF. Rounding happens before clamping, so 114.75 becomes 115, -3
        // becomes 0 and 300 becomes 255.
        int r = 0xFF000000 | (Math.min(255, Math.max(0, MathKt.roundToInt(t[0]))) << 16);
        int g = r | (Math.min(255, Math.max(0, MathKt.roundToInt(t[1]))) << 8);

        return Math.min(255, Math.max(0, MathKt.roundToInt(t[2]))) | g;
    }
}
