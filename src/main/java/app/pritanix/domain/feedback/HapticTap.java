/*
 * Holds one tap as an immutable value: intensity and sharpness as floats, and delayMillis as an
 * int offset from the start of its pattern. Equality, hashing and text form cover all three
 * fields.
 */
package app.pritanix.domain.feedback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One tap of a haptic pattern: how strong and how sharp it is, and how long after the
 * pattern starts it lands.
 */
public final class HapticTap {

    public final int delayMillis;
    public final float intensity;
    public final float sharpness;

    /**
     * Arguments come as intensity, sharpness, then delay, unlike the field order, so
     * HapticTap(0.40f, 0.20f, 60) means intensity 0.4 and sharpness 0.2, landing 60 ms in.
     */
    public HapticTap(final float intensity, final float sharpness, final int delayMillis) {
        this.delayMillis = delayMillis;
        this.intensity = intensity;
        this.sharpness = sharpness;
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof final HapticTap tap)) {
            return false;
        }
        if (delayMillis != tap.delayMillis) {
            return false;
        }
        // Float.compare makes NaN equal itself and separates 0.0 from -0.0, agreeing with
        // Float.hashCode in hashCode.
        if (Float.compare(intensity, tap.intensity) != 0) {
            return false;
        }
        return Float.compare(sharpness, tap.sharpness) == 0;
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(delayMillis);
        result = 31 * result + Float.hashCode(intensity);
        result = 31 * result + Float.hashCode(sharpness);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "HapticTap(delayMillis=" + delayMillis + ", intensity=" + intensity + ", sharpness=" + sharpness + ')';
    }
}
