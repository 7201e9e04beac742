package app.pritanix.domain.drawing;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/* Moves one 8-bit channel of a packed colour, found at the given bit shift, toward white or black by the given
 * fraction, and returns it shifted back into place. */
public abstract class BrushColour {
    /**
     * The unsigned shift and mask take 8 bits, so alpha at shift 24 works as well. Example:
     * channel 100 at fraction 0.5 gives 100 + 155 × 0.5 = 177.5, which rounds to 178.
     */
    public static final int towardWhiteChannel(float fraction, int colour, int shift) {
        int channel = (colour >>> shift) & 255;
        // The clamp keeps fractions outside 0 to 1 in range. The result has only this channel set,
        // so callers OR the channels together.
        return RangesKt.coerceIn(MathKt.roundToInt(((255 - channel) * fraction) + channel), 0, 255) << shift;
    }

    public static final int towardBlackChannel(float fraction, int colour, int shift) {
        // Example: channel 200 at fraction 0.25 gives 0.75 × 200 = 150. Fraction 1 gives 0.
        return RangesKt.coerceIn(MathKt.roundToInt((1.0f - fraction) * ((colour >>> shift) & 255)), 0, 255) << shift;
    }
}
